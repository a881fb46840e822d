/*
 * Maps a table row with ORMLite: Id is the key column, and the library fills all three fields,
 * since only title and itemId have getters.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;

/**
 * A row of the table of contents of an author or bibliography database: a title and the content
 * item it leads to.
 */
public class TocItem {
    @DatabaseField(id = true, columnName = "Id")
    private int id;
    @DatabaseField(columnName = "Title")
    private String title;
    @DatabaseField(columnName = "ItemId")
    private int itemId;

    public String getTitle() {
        return title;
    }

    public int getItemId() {
        return itemId;
    }
}
