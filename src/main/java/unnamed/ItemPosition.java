/*
 * ORMLite maps each ItemPosition row to this class, linking a DbSection and a DbPage by their ids
 * and holding an offset. Because of foreignAutoRefresh, both linked rows are loaded whenever a
 * position is read. There are only getters, so instances come from queries.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A row of the ItemPosition table of a book's content database: the place (item and markup
 * offset) where a page's text of one story begins.
 */
@DatabaseTable(tableName = "ItemPosition")
public class ItemPosition {
    @DatabaseField(generatedId = true, columnName = "Id")
    private long id;
    @DatabaseField(columnName = "DocItemId", foreign = true, foreignAutoRefresh = true)
    private DbSection docItem;
    @DatabaseField(columnName = "Offset")
    private int offset;
    @DatabaseField(columnName = "PageId", foreign = true, foreignAutoRefresh = true)
    private DbPage page;

    public DbSection getDocItem() {
        return docItem;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Returns the linked DbPage row.
     */
    public DbPage getBookmark() {
        return page;
    }
}
