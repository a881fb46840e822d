/*
 * ORMLite maps the class to the Publisher table, with Id as the primary key and Name as a column.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A book's publisher, stored in the library under the code the archive gives.
 */
@DatabaseTable(tableName = "Publisher")
public class Publisher {
    @DatabaseField(id = true, columnName = "Id")
    private String id;
    @DatabaseField(columnName = "Name")
    private String name;

    /**
     * ORMLite needs the no-argument constructor to build the rows it reads.
     */
    public Publisher() {
    }

    /**
     * Note the order: name first, then id.
     */
    public Publisher(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
