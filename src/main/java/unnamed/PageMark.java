/*
 * ORMLite row and Gson object at once: each field has the same name as its table column and its
 * JSON key. The status and modifiedTime always change together, so every status change carries its
 * own time.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.valrito.noorreader.content.EventChange;
import org.valrito.util.DateTime;

/**
 * A page mark (bookmark) on one page of a volume. Removal only sets the status to REMOVE, so the
 * change can still be synced.
 */
@DatabaseTable(tableName = "PageMark")
public class PageMark {
    /**
     * Generated by the database on insert; it stays 0 on a mark that has not been stored yet.
     */
    @SerializedName("Id")
    @DatabaseField(generatedId = true, columnName = "Id")
    private int id;
    /**
     * Indexed column, so queries by volume need not scan the whole table.
     */
    @SerializedName("VolumeID")
    @DatabaseField(columnName = "VolumeID", index = true)
    private String volumeId;
    @SerializedName("SectionNumber")
    @DatabaseField(columnName = "SectionNumber")
    private int sectionNumber;
    @SerializedName("SectionTitle")
    @DatabaseField(columnName = "SectionTitle")
    private String sectionTitle;
    @SerializedName("PageNumber")
    @DatabaseField(columnName = "PageNumber")
    private String pageNumber;
    @SerializedName("Title")
    @DatabaseField(columnName = "Title")
    private String title;
    @SerializedName("Status")
    @DatabaseField(columnName = "Status")
    private EventChange status;
    @SerializedName("ModifiedTime")
    @DatabaseField(columnName = "ModifiedTime")
    private Date modifiedTime;

    /**
     * Empty constructor for ORMLite and Gson, which fill the fields themselves; modifiedTime stays
     * null here.
     */
    public PageMark() {
    }

    /**
     * The page is named by section number, section title and page number, the same three values
     * PageData.findPage matches on; modifiedTime is set to now.
     */
    public PageMark(String volumeId, int sectionNumber, String sectionTitle, String pageNumber, String title, EventChange status) {
        this.volumeId = volumeId;
        this.sectionNumber = sectionNumber;
        this.sectionTitle = sectionTitle;
        this.pageNumber = pageNumber;
        this.title = title;
        this.status = status;
        this.modifiedTime = DateTime.now();
    }

    public int getId() {
        return id;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public int getSectionNumber() {
        return sectionNumber;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public String getTitle() {
        return title;
    }

    public EventChange getStatus() {
        return status;
    }

    public void setStatus(EventChange status) {
        // Setting the status always refreshes modifiedTime, even when the new status equals the
        // old one.
        this.status = status;
        this.modifiedTime = DateTime.now();
    }
}
