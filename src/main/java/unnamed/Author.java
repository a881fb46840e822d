/*
 * ORMLite maps the two fields to the Id and Name columns, and equals and hashCode rest on the id
 * alone.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A book's author, stored in the library under the code the archive gives.
 */
@DatabaseTable(tableName = "Author")
public class Author {
    @DatabaseField(id = true, columnName = "Id")
    private String id;
    @DatabaseField(columnName = "Name")
    private String name;

    /**
     * ORMLite needs the no-argument constructor to build the objects it reads from rows.
     */
    public Author() {
    }

    /**
     * Takes the name first and then the id, the same order as ArchiveDocumentInfo.Ref.
     */
    public Author(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // An author with a null id equals nothing, not even itself.
        return o instanceof Author && id != null && id.equals(((Author) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
