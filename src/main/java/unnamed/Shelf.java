/*
 * Maps one row of the Shelf table for ORMLite; the id is generated by the database.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A named shelf of series, such as the favourites shelf.
 */
@DatabaseTable(tableName = "Shelf")
public class Shelf {
    @DatabaseField(generatedId = true, columnName = "Id")
    private int id;
    @DatabaseField(columnName = "Title")
    private String title;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public Shelf() {
    }

    public Shelf(String title) {
        this.title = title;
    }

    /**
     * Returns the same id as getId; it stays 0 until the shelf has been inserted.
     */
    public int getShelfId() {
        return id;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
