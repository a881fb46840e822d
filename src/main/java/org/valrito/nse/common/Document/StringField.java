/*
 * Keyword-style string field that accepts only exact String values and offers two highlighters.
 * The exact one passes the value and query to ExactHighlighter and ignores the tag arguments. The
 * fragment one runs Lucene's Highlighter, wrapping each query term hit in the given tags and
 * returning the best-scoring fragment of the text.
 */
package org.valrito.nse.common.Document;

import java.io.IOException;

import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.search.highlight.QueryTermScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.valrito.nse.client.retrieve.Query;

import unnamed.ExactHighlighter;
import unnamed.StringAnalyzerProvider;

public class StringField extends AbstractField {

    @Override
    public String getExactHighlightValue(Query query, Object value, String highlightStart, String highlightEnd) throws InvalidTokenOffsetsException, IOException {
                ExactHighlighter h = new ExactHighlighter();
                String result = h.highlight((String) value, query);
                return result;
    }

    @Override
    public String getHighlightValue(Query query, Object value, String highlightStart, String highlightEnd) throws InvalidTokenOffsetsException, IOException {
                // The scorer uses the query's search form, and the analyzer from
                // StringAnalyzerProvider tokenizes the value under this field's name; a new
                // highlighter is built on every call.
                SimpleHTMLFormatter formatter = new SimpleHTMLFormatter(highlightStart, highlightEnd);
                Highlighter h = new Highlighter(formatter, new QueryTermScorer(query.getSearchQuery()));
                String result = h.getBestFragment(new StringAnalyzerProvider().analyzer.getAnalyzer(), this.getName(), (String) value);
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
