/*
 * Read-only view of one document's archive metadata. Book-level parts come back as
 * ArchiveDocumentInfo's nested types, and that class returns the same object from getBookInfo and
 * getFormatInfo.
 */
package unnamed;

import java.util.Date;

import org.valrito.nbk.domain.TitleType;

/**
 * The metadata of one document (a volume of a book) that a book archive carries.
 */
public interface ArchiveInfo {
    String getId();

    int getSerialNo();

    int getVolumeNumber();

    int getPageCount();

    int getFlags();

    Date getModifiedDate();

    /** The document's title of the type; MAIN and SHORT fall back to the book's. */
    String getTitle(TitleType type);

    /** The book (series) the document belongs to. */
    ArchiveDocumentInfo.Item getBookInfo();

    ArchiveDocumentInfo.BookFormatInfo getFormatInfo();

    /** The author, by name and code. */
    ArchiveDocumentInfo.Ref getChapterRef();

    /** The publisher, by name and code. */
    ArchiveDocumentInfo.Ref getVolumeInfo();

    /**
     * The publisher's name only; getVolumeInfo gives the whole Ref.
     */
    String getPublisher();

    String getPublishYear();

    String getSecondaryPublishYear();
}
