/*
 * Passes field and text on to Clause unchanged.
 */
package unnamed;

/**
 * A term no hit may hold.
 */
public class MustNotClause extends Clause {

    public MustNotClause(String field, String text) {
        super(field, text);
    }
}
