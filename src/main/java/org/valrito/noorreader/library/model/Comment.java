package org.valrito.noorreader.library.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

import org.valrito.nbk.domain.Story;
import org.valrito.noorreader.content.EventChange;
import org.valrito.util.DateTime;

import unnamed.StringUtils;

/**
 * A highlight of a text range in a volume, with an optional note. The range runs from an offset on
 * its start page to an offset on its end page, inside one section. Removal only sets the status to
 * REMOVE, so the change can still be synced.
 */
@DatabaseTable(tableName = "Comment")
public class Comment {

    /**
     * The highlight colours offered in the selection toolbar.
     */
    public enum Color {
        YELLOW(0x80FFEB3B), GREEN(0x808BC34A), BLUE(0x8029B6F6), PINK(0x80F48FB1);

        private final int value;

        Color(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @DatabaseField(id = true, columnName = "Id")
    private String id;
    @DatabaseField(columnName = "VolumeID", index = true)
    private String volumeId;
    @DatabaseField(columnName = "SectionNumber")
    private int sectionNumber;
    @DatabaseField(columnName = "SectionTitle")
    private String sectionTitle;
    @DatabaseField(columnName = "Story", dataType = DataType.ENUM_INTEGER)
    private Story story;
    @DatabaseField(columnName = "StartPage")
    private String startPage;
    @DatabaseField(columnName = "StartOffset")
    private int startOffset;
    @DatabaseField(columnName = "EndPage")
    private String endPage;
    @DatabaseField(columnName = "EndOffset")
    private int endOffset;
    @DatabaseField(columnName = "Note", dataType = DataType.LONG_STRING)
    private String note;
    @DatabaseField(columnName = "Quote", dataType = DataType.LONG_STRING)
    private String quote;
    @DatabaseField(columnName = "Color")
    private Color color;
    @DatabaseField(columnName = "Status")
    private EventChange status;
    @DatabaseField(columnName = "CreateTime")
    private Date createTime;
    @DatabaseField(columnName = "ModifiedTime")
    private Date modifiedTime;

    public Comment() {
    }

    public Comment(String volumeId) {
        this.id = UUID.randomUUID().toString();
        this.volumeId = volumeId;
        this.status = EventChange.ADD;
        this.createTime = DateTime.now();
        this.modifiedTime = createTime;
    }

    public void setLocation(int sectionNumber, String sectionTitle, Story story, String startPage, int startOffset,
                            String endPage, int endOffset) {
        this.sectionNumber = sectionNumber;
        this.sectionTitle = sectionTitle;
        this.story = story;
        this.startPage = startPage;
        this.startOffset = startOffset;
        this.endPage = endPage;
        this.endOffset = endOffset;
    }

    public String getId() {
        return id;
    }

    public String getVolumeId() {
        return volumeId;
    }

    /** The number of the section the range lies in. */
    public int getVolumeIndex() {
        return sectionNumber;
    }

    /** The title of the section the range lies in. */
    public String getVolumeTitle() {
        return sectionTitle;
    }

    public Story getStory() {
        return story;
    }

    public String getStartNumber() {
        return startPage;
    }

    public String getPageNumber() {
        return startPage;
    }

    public String getEndNumber() {
        return endPage;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getStart() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getEnd() {
        return endOffset;
    }

    public String getNote() {
        return note;
    }

    public String getText() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
        this.modifiedTime = DateTime.now();
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    /** Whether a note is attached to the highlight. */
    public boolean hasNote() {
        return !StringUtils.isEmpty(note);
    }

    public boolean isAttached() {
        return hasNote();
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        this.modifiedTime = DateTime.now();
    }

    public EventChange getStatus() {
        return status;
    }

    public void setStatus(EventChange status) {
        this.status = status;
        this.modifiedTime = DateTime.now();
    }

    public Date getCreatedAt() {
        return createTime;
    }

    public Date getDate() {
        return createTime;
    }

    /** The same comment is the one of the same id, as read again from the library. */
    @Override
    public boolean equals(Object other) {
        return other instanceof Comment && id != null && id.equals(((Comment) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
