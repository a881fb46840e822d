/*
 * Full-text string field that, like StringField, accepts only exact String values. Before each
 * highlight it switches the query's fragmenter: EXACT for the exact path and SUMMERIZE for the
 * fragment path. The shared query object is therefore changed by each call. The fragment path
 * builds its highlighter from the query, so the tag arguments are not used in this class.
 */
package org.valrito.nse.common.Document;

import java.io.IOException;

import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.valrito.nse.client.retrieve.Query;

import unnamed.ExactHighlighter;
import unnamed.TextAnalyzerProvider;

public class TextField extends AbstractField {

    private ExactHighlighter exactHighlighter;

    public TextField() {
        // One ExactHighlighter is created per field and reused across exact-highlight calls.
        exactHighlighter = new ExactHighlighter();
    }

    @Override
    public String getExactHighlightValue(Query query, Object value, String highlightStart, String highlightEnd) throws InvalidTokenOffsetsException, IOException {

            query.applyFragmenter(Query.FragmenterState.EXACT, Query.queryTarget.SEARCH);
            String result;

            result = exactHighlighter.highlight((String) value, query);
            return result;
    }

    @Override
    public String getHighlightValue(Query query, Object value, String highlightStart, String highlightEnd) throws InvalidTokenOffsetsException, IOException {
            query.applyFragmenter(Query.FragmenterState.SUMMERIZE, Query.queryTarget.SEARCH);
            String result;

            result = query.createHighlighter(Query.queryTarget.HIGHLIGHT).getBestFragment(new TextAnalyzerProvider().analyzer.getAnalyzer(), this.getName(), (String) value);
            return result;


    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public void setHighlightValue(String highlightValue){
        this.highlightValue = highlightValue;
    }

    @Override
    public boolean valueIsValid(Object value) {
        return value.getClass().equals(String.class);
    }

}
