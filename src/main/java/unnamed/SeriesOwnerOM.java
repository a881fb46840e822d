/*
 * An owner row for both Gson and ORMLite: the same Id and Name keys name the JSON members and the
 * table columns, and Name is indexed for lookups.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An owner (the holder of a series' rights) as the owner sync stores it.
 */
@DatabaseTable(tableName = "Owner")
public class SeriesOwnerOM {
    @SerializedName("Id")
    @DatabaseField(id = true, columnName = "Id")
    private String id;
    @SerializedName("Name")
    @DatabaseField(columnName = "Name", index = true)
    private String name;

    /**
     * The no-argument constructor that ORMLite, and Gson, use to build instances before filling
     * the fields.
     */
    public SeriesOwnerOM() {
    }

    public SeriesOwnerOM(String id, String name) {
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
