/*
 * Runs the query's own highlighter over the text with a freshly built analyzer, reading the text
 * as the field content.
 */
package unnamed;

import java.io.IOException;

import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.valrito.nse.client.retrieve.Query;

/**
 * Marks every match of a query in a whole text with the query's highlighter.
 */
public class ExactHighlighter {

    /**
     * Returns the text with its matches marked, or the text as it is when nothing matches.
     */
    public String highlight(String text, Query query) throws InvalidTokenOffsetsException, IOException {
        String result = query.highlighter.getBestFragment(
                new TextAnalyzerProvider().analyzer.getAnalyzer(), "content", text);
        // getBestFragment yields null when nothing in the text matches, which is why the unmarked
        // text is returned instead.
        return result != null ? result : text;
    }
}
