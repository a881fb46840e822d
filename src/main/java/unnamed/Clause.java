/*
 * An abstract base holding a field name and a value, both fixed at construction.
 */
package unnamed;

/**
 * One metadata term of a query: the field and the exact value it must hold.
 */
public abstract class Clause {

    public final String field;
    public final String text;

    public Clause(String field, String text) {
        this.field = field;
        this.text = text;
    }
}
