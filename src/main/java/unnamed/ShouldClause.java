/*
 * Holds only a field and a text, passed on to Clause.
 */
package unnamed;

/**
 * A term that hits may hold; holding it raises the score.
 */
public class ShouldClause extends Clause {

    public ShouldClause(String field, String text) {
        super(field, text);
    }
}
