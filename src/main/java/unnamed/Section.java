/*
 * An ORMLite mapping of a Section row with read-only getters. Each section can point to a parent
 * section, and two sections are equal when their Id matches.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A row of the Section table of a book's content database: a part of the book whose pages are
 * numbered on their own (front matter, a volume part, ...).
 */
@DatabaseTable(tableName = "Section")
public class Section {
    @DatabaseField(id = true, columnName = "Id")
    private int id;
    @DatabaseField(columnName = "Title")
    private String title;
    @DatabaseField(columnName = "LevelNo")
    private int level;
    /**
     * A foreign key to another Section row. foreignAutoRefresh makes ORMLite load the parent's
     * columns when this row is read, so getParent returns a filled object.
     */
    @DatabaseField(columnName = "ParentId", foreign = true, foreignAutoRefresh = true)
    private Section parent;

    /** The section's number, as page marks and comments record it. */
    public int getNo() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }

    public Section getParent() {
        return parent;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only Id, so hashCode uses the same number, keeping hash sets and maps
        // consistent.
        return o instanceof Section && ((Section) o).getNo() == getNo();
    }

    @Override
    public int hashCode() {
        return getNo();
    }
}
