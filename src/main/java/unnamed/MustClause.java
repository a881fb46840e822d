/*
 * Passes field and text on to Clause unchanged.
 */
package unnamed;

/**
 * A term every hit must hold.
 */
public class MustClause extends Clause {

    public MustClause(String field, String text) {
        super(field, text);
    }
}
