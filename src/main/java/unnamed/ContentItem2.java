/*
 * Maps a table row through ORMLite annotations, with Id as the primary key and Content as the
 * markup text; the class only reads them.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;

/**
 * A row of the content table of an author or bibliography database: one item of its text, as
 * markup.
 */
public class ContentItem2 {
    @DatabaseField(id = true, columnName = "Id")
    private int id;
    @DatabaseField(columnName = "Content")
    private String text;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
