/*
 * An ORMLite row of the Subject table, made of an id and an indexed name.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A subject that series of the library are filed under.
 */
@DatabaseTable(tableName = "Subject")
public class Subject {
    /**
     * Id is the primary key, so two subjects with the same id are the same row.
     */
    @DatabaseField(id = true, columnName = "Id")
    private String id;
    @DatabaseField(columnName = "Name", index = true)
    private String name;

    /**
     * ORMLite needs the no-argument constructor to build the rows it reads.
     */
    public Subject() {
    }

    public Subject(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
