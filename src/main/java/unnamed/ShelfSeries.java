/*
 * One row linking a shelf and a series; ORMLite stores the ids of the two foreign objects in
 * ShelfId and SeriesId.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Puts one series on one shelf.
 */
@DatabaseTable(tableName = "ShelfSeries")
public class ShelfSeries {
    @DatabaseField(generatedId = true, columnName = "Id")
    private int id;
    @DatabaseField(columnName = "ShelfId", foreign = true)
    private Shelf shelf;
    @DatabaseField(columnName = "SeriesId", foreign = true)
    private BookData series;

    public ShelfSeries() {
    }
}
