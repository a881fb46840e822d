/*
 * An immutable value pairing the search view's text with whether it came from a submit (true) or
 * an edit (false).
 */
package unnamed;

/**
 * The text of a search view as typed, and whether it was submitted.
 */
public class SearchQuery {
    public final CharSequence queryText;
    public final boolean submitted;

    public SearchQuery(CharSequence queryText, boolean submitted) {
        this.queryText = queryText;
        this.submitted = submitted;
    }
}
