/*
 * Plain holder whose count tolerates a null input.
 */
package unnamed;

import java.io.Serializable;

/**
 * A subject with the number of library series filed under it.
 */
public class SubjectItem implements Serializable {
    public String id;
    public String title;
    public int count;

    public SubjectItem(String id, String title, Integer count) {
        this.id = id;
        this.title = title;
        // A null count becomes 0; unboxing the null directly would throw a NullPointerException.
        this.count = count == null ? 0 : count;
    }
}
