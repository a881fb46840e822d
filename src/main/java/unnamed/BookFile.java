/*
 * Wraps a book archive that is to be imported. The constructor verifies the archive first. When
 * verification yields metadata, it fetches the book context for the metadata's id and prepares it
 * with the archive's main title, the file path and a fresh import state. An archive without
 * metadata leaves bookContext null.
 */
package unnamed;

import android.content.Context;

import java.io.File;

import org.valrito.nbk.domain.TitleType;
import org.valrito.noorreader.app.ReaderApp;

/**
 * A book archive on the disk that is to be imported: its verified metadata and the book context
 * that imports it.
 */
public class BookFile {
    public final Archive archive;
    public BookContext bookContext;

    /** The archive file and the metadata its signed header carries. */
    public static class Archive {
        public final File file;
        public final ArchiveInfo metadata;

        public Archive(File file, ArchiveInfo metadata) {
            this.file = file;
            this.metadata = metadata;
        }
    }

    /**
     * Verifies the archive's signature; a valid archive gets the book context of its document,
     * set up to import the file.
     */
    public BookFile(Context context, File file) throws ArchiveException {
        // Verification happens inside the ArchiveVerifier constructor, which can throw
        // ArchiveException; its archiveInfo is null when the signature does not hold.
        ArchiveVerifier verifier = new ArchiveVerifier(context, file.getPath());
        archive = new Archive(file, verifier.archiveInfo);
        if (isValid()) {
            bookContext = ReaderApp.getBookService().getBookContext(archive.metadata.getId());
            bookContext.setTitle(archive.metadata.getTitle(TitleType.MAIN));
            bookContext.setUri(file.getPath());
            bookContext.setState(new ImportState());
        }
    }

    /** True when the archive's signature was verified. */
    public boolean isValid() {
        return archive.metadata != null;
    }
}
