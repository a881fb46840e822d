/*
 * ORMLite entity for one row of the Document table: a volume linked to its series BookData, with
 * its archive metadata XML and its reading state. The title, cover name and ownership fall back to
 * or come from the series. Setters change only the fields of this object.
 */
package unnamed;

import android.util.Pair;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.util.Date;

import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.LibraryDataProvider;

/**
 * A document (one volume of a series) in the library, with its archive metadata and read progress.
 */
@DatabaseTable(tableName = "Document")
public class LibraryDocument {
    @DatabaseField(id = true, columnName = "Id")
    private String id;
    /**
     * foreignAutoRefresh makes ORMLite load the whole series row when a document is read, so
     * getTitle and getAccessInfo see its fields.
     */
    @DatabaseField(columnName = "SeriesId", foreign = true, foreignAutoRefresh = true)
    private BookData series;
    @DatabaseField(columnName = "SerialNo")
    private int serialNo;
    @DatabaseField(columnName = "Title")
    private String title;
    @DatabaseField(columnName = "VolumeNumber")
    private int volumeNumber;
    @DatabaseField(columnName = "PageCount")
    private int pageCount;
    @DatabaseField(columnName = "Flags")
    private int flags;
    @DatabaseField(columnName = "ModifiedDate")
    private Date modifiedDate;
    @DatabaseField(columnName = "CurrentPage")
    private int currentPage;
    /** The archive's &lt;document&gt; XML. */
    @DatabaseField(columnName = "Metadata", dataType = DataType.LONG_STRING)
    private String metadata;
    @DatabaseField(columnName = "ImportDate")
    private Date importDate;
    @DatabaseField(columnName = "LastReadDate")
    private Date lastReadDate;
    @DatabaseField(columnName = "SectionTitle")
    private String sectionTitle;
    @DatabaseField(columnName = "PageNumber")
    private String pageNumber;

    /**
     * ORMLite builds rows through this no-argument constructor and then fills in the fields.
     */
    public LibraryDocument() {
    }

    public LibraryDocument(String id, BookData series, int serialNo, String title, int volumeNumber, int pageCount,
                     int flags, Date modifiedDate, int currentPage, String metadata) {
        this.id = id;
        this.series = series;
        this.serialNo = serialNo;
        this.title = title;
        this.volumeNumber = volumeNumber;
        this.pageCount = pageCount;
        this.flags = flags;
        this.modifiedDate = modifiedDate;
        this.currentPage = currentPage;
        this.metadata = metadata;
        // Only this constructor stamps the import date, with the current time; the last read date
        // and position start null.
        this.importDate = new Date();
    }

    public String getId() {
        return id;
    }

    /**
     * getId, getDocId and getVolumeId all return the same primary key.
     */
    public String getDocId() {
        return id;
    }

    public String getVolumeId() {
        return id;
    }

    public BookData getBookData() {
        return series;
    }

    /**
     * With no series, this returns null, and so do getCoverName and getAccessInfo.
     */
    public String getSeriesId() {
        return series == null ? null : series.getId();
    }

    /**
     * The part title of the volume, or the series title when the volume has none.
     */
    public String getTitle() {
        // Example: a stored title "" with a series titled "S" returns "S"; with no series, the
        // empty or null title itself comes back.
        if (StringUtils.isEmpty(title) && series != null) return series.getTitle();
        return title;
    }

    public int getSerialNo() {
        return serialNo;
    }

    public int getVolumeNumber() {
        return volumeNumber;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getFlags() {
        return flags;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public Date getLastReadDate() {
        return lastReadDate;
    }

    public void setLastReadDate(Date lastReadDate) {
        this.lastReadDate = lastReadDate;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPageInfo(String sectionTitle, String pageNumber) {
        this.sectionTitle = sectionTitle;
        this.pageNumber = pageNumber;
    }

    /**
     * The section title and page number last read.
     */
    public Pair<String, String> getLastReadPosition() {
        // Always a new Pair, even when both parts are still null because setPageInfo never ran.
        return new Pair<>(sectionTitle, pageNumber);
    }

    /**
     * The id the cover image is filed under: the series id.
     */
    public String getCoverName() {
        return getSeriesId();
    }

    public ArchiveInfo getArchiveInfo() {
        // Builds a new ArchiveDocumentInfo from the stored XML on each call.
        return new ArchiveDocumentInfo(metadata);
    }

    /**
     * The ownership that decides whether the volume may be read.
     */
    public Ownership getAccessInfo() {
        return series == null ? null : series.getOwnership();
    }

    /**
     * The file of the volume: its PDF where the archive held one, else its content database.
     */
    public String getPath() {
        LibraryDataProvider provider = LibraryDataProvider.getInstance();
        // The PBK file wins only when it exists on disk. The MBK path is returned without that
        // check, so it may name a missing file.
        File pdf = provider.getDocumentFile(id, DocFormat.PBK);
        return pdf.exists() ? pdf.getPath() : provider.getDocumentFile(id, DocFormat.MBK).getPath();
    }
}
