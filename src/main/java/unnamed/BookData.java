/*
 * Maps one row of the ORMLite table "Series" to a series of the library. Author, translator and
 * publisher are foreign rows that ORMLite refreshes when it loads the series, so their fields
 * arrive filled in. The ownership is stored only as bytes. CryptoUtil encodes those bytes with the
 * series id and decodes them again on every read. The volume count is not stored; it is asked of
 * LibraryDataProvider each time. Two series are equal when their ids match.
 */
package unnamed;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.valrito.nbk.domain.metadata.DocType;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.LibraryDataProvider;

/**
 * A series (a book of one or more volumes) in the library.
 */
@DatabaseTable(tableName = "Series")
public class BookData {
    /**
     * Primary key of the table; equals and hashCode depend on it alone.
     */
    @DatabaseField(id = true, columnName = "Id")
    private String id;
    @DatabaseField(columnName = "Language")
    private String language;
    @DatabaseField(columnName = "Title", index = true)
    private String title;
    @DatabaseField(columnName = "ShortTitle", index = true)
    private String shortTitle;
    @DatabaseField(columnName = "Description")
    private String description;
    @DatabaseField(columnName = "AuthorId", foreign = true, foreignAutoRefresh = true)
    private Author author;
    @DatabaseField(columnName = "TranslatorId", foreign = true, foreignAutoRefresh = true)
    private Author translator;
    @DatabaseField(columnName = "PublisherId", foreign = true, foreignAutoRefresh = true)
    private Publisher publisher;
    @DatabaseField(columnName = "Type")
    private DocType type;
    @DatabaseField(columnName = "ModifiedDate")
    private Date modifiedDate;
    /** Hash of the id (CryptoUtil.computeHash), checked before a volume is opened. */
    @DatabaseField(columnName = "Key", dataType = DataType.BYTE_ARRAY)
    private byte[] hash;
    /** The ownership, encoded for this series by CryptoUtil. */
    @DatabaseField(columnName = "Ownership", dataType = DataType.BYTE_ARRAY)
    private byte[] ownership;

    /**
     * ORMLite builds rows through this no-argument constructor and then fills the fields from the
     * columns.
     */
    public BookData() {
    }

    /**
     * Translator, type and ownership are not set here; they stay null unless loaded from the
     * database or, for ownership, set through setOwnership.
     */
    public BookData(String id, String language, String title, String shortTitle, String description,
                    Author author, Publisher publisher, Date modifiedDate, byte[] hash) {
        this.id = id;
        this.language = language;
        this.title = title;
        this.shortTitle = shortTitle;
        this.description = description;
        this.author = author;
        this.publisher = publisher;
        this.modifiedDate = modifiedDate;
        this.hash = hash;
    }

    public String getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getTitle() {
        return title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getDescription() {
        return description;
    }

    public Author getAuthor() {
        return author;
    }

    public Author getTranslator() {
        return translator;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public DocType getType() {
        return type;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public byte[] getHash() {
        return hash;
    }

    public void setKey(byte[] hash) {
        this.hash = hash;
    }

    public Ownership getOwnership() {
        // Decoded afresh on each call from the stored bytes, with the series id passed to
        // CryptoUtil as well; nothing is cached.
        return CryptoUtil.getInstance().decode(ownership, Ownership.class, id, false);
    }

    public void setOwnership(Ownership ownership) {
        // The id goes into the encoding, so it must be set before this call; the resulting bytes
        // are what the Ownership column stores.
        this.ownership = CryptoUtil.getInstance().encode(ownership, id, true);
    }

    /**
     * The number of this series' volumes in the library.
     */
    public int getVolumeCount() {
        // A live lookup: the count reflects the documents the library lists for this id at the
        // moment of the call.
        return LibraryDataProvider.getInstance().getDocumentIdsInSeries(id).size();
    }

    @Override
    public boolean equals(Object o) {
        // Equality needs a non-null id on this side; a series without an id matches no object.
        return o instanceof BookData && id != null && id.equals(((BookData) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
