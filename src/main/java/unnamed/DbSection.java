/*
 * Maps a DocItem row: one story item with its markup, keyed by a long id that also serves as its
 * index and its order. getRange wraps the whole item as a StoryRangeText from offset 0 to the
 * content's length. This is the same form DbPage uses for page stretches, so a single item and a
 * page stretch can be handled alike.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import org.valrito.nbk.domain.Story;

/**
 * A row of the DocItem table of a book's content database: one item of a story, with its markup.
 * The items of a story have rising ids in reading order.
 */
@DatabaseTable(tableName = "DocItem")
public class DbSection extends BaseDaoEnabled<DbSection, Long> implements ContentItem {
    @DatabaseField(id = true, columnName = "Id")
    private long id;
    @DatabaseField(columnName = "ItemNo")
    private String itemNo;
    @DatabaseField(columnName = "Story")
    private Story story;
    @DatabaseField(columnName = "Content")
    private String content;

    public long getId() {
        return id;
    }

    @Override
    public int getIndex() {
        // The index and the order are both the row id, so the two always agree for an item.
        return (int) id;
    }

    /** The place of the item in reading order. */
    public int getOrder() {
        return (int) id;
    }

    @Override
    public String getItemNo() {
        return itemNo;
    }

    @Override
    public Story getStory() {
        return story;
    }

    public String getContent() {
        return content;
    }

    @Override
    public DocumentRange getRange() {
        // A null content gives an empty range at offset 0 instead of failing.
        return new StoryRangeText(this, 0, this, content == null ? 0 : content.length());
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by row id only, so copies of the same item from different queries are equal.
        return o instanceof DbSection && ((DbSection) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
