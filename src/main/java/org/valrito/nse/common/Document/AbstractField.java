/*
 * Base for typed field wrappers that carry one value plus indexing and search flags copied from
 * the SearchField annotation. Subtypes decide which values set accepts through valueIsValid and
 * supply two highlighting routines, a best-fragment one and an exact one. The one-argument
 * highlight methods require setQuery to have been called first. They then run the subtype routine
 * with a fixed marker span and merge adjacent marked words.
 */
package org.valrito.nse.common.Document;

import java.io.IOException;

import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.valrito.nse.client.retrieve.Query;

public abstract class AbstractField {

    public boolean facetState;
    public boolean highlightState;
    public Object highlightValue;
    public double indexTimeBoost;
    public String name;
    public AbstractDocument.FieldPrurality prurality;
    /**
     * Set only through setQuery, which rejects null; both one-argument highlight methods throw
     * until it is set.
     */
    private Query query;
    public double queryTimeBoost;
    public boolean snippetSource;
    public boolean store;
    public Object value;
    /**
     * Defaults changed by setHighlightBoundries; the one-argument highlight methods ignore these
     * and pass their own id-tagged span.
     */
    public String highlightStart = "<span>";
    public String highlightEnd = "</span>";

    public abstract String getExactHighlightValue(Query query, Object value, String highlightStart, String highlightEnd) throws InvalidTokenOffsetsException, IOException;

    public boolean getFacetState() {
        return facetState;
    }

    public boolean getHighlightState() {
        return highlightState;
    }

    /**
     * Highlights the stored value, so the value must be a String (otherwise ClassCastException)
     * and setQuery must have run.
     */
    public Object getHighlightValue() throws Exception {
        return getHighlightValue((String) getValue());
    }

    public abstract String getHighlightValue(Query query, Object value, String highlightStart, String highlightEnd) throws InvalidTokenOffsetsException, IOException;

    public String getName() {
        return name;
    }

    public boolean getSnippetSource() {
        return snippetSource;
    }

    public Object getValue() {
        return value;
    }

    public abstract void setHighlightValue(String highlightValue);

    public abstract boolean valueIsValid(Object value);

    /**
     * A null query or null text raises a plain Exception before any highlighting starts.
     */
    public String getExactHighlightValue(String highlightValue) throws Exception {
        if (query == null) {
            throw new Exception("The Query Variable Is Null");
        } else if (highlightValue == null) {
            throw new Exception("The Value Variable Is Null");

        }
        // The id on the opening tag is what replaceMedianHightlightTags searches for, so both
        // places must use the same marker text.
        return replaceMedianHightlightTags(getExactHighlightValue(query, highlightValue, "<span id=\"__lucene__highlight__\">", "</span>"));
    }

    public String getHighlightValue(String highlightValue) throws Exception {
        if (query == null) {
            throw new Exception("The Query Variable Is Null");
        } else if (highlightValue == null) {
            throw new Exception("The Value Variable Is Null");

        }
        return replaceMedianHightlightTags(getHighlightValue(query, highlightValue, "<span id=\"__lucene__highlight__\">", "</span>"));
    }

    // Joins adjacent highlight spans separated only by a space into one span
    public String replaceMedianHightlightTags(String highlightValue){
        // Only a single space between spans is merged. For example, the marked words new and york
        // with one space between become one marked span around new york, while two spaces or a
        // comma leave both spans. The input must be non-null.
        String newHighlightValue = highlightValue.replace("</span> <span id=\"__lucene__highlight__\">", " ");
            return newHighlightValue;
    }

    /**
     * Invalid values are ignored without error and the old value stays. For the Int, Long, String
     * and Text fields, a null value throws NullPointerException inside valueIsValid.
     */
    public void set(Object value) {
        if (this.valueIsValid(value)) {
            this.value = value;
        }
    }

    public void setFacetState(boolean facetState) {
        this.facetState = facetState;
    }

    public void setHighlightBoundries(String start, String end) {
        highlightStart = start;
        highlightEnd = end;
    }

    public void setHighlightState(boolean higlightState) {
        this.highlightState = higlightState;
    }

    public void setIndexTimeBoost(double indexTimeBoost) {
        this.indexTimeBoost = indexTimeBoost;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrurality(AbstractDocument.FieldPrurality prurality) {
        this.prurality = prurality;
    }

    public void setQuery(Query query) throws Exception {
        if (query == null) {
            throw new Exception("Query Is Null");
        } else {
            String nameofiedl = this.getName();

            this.query = query;
        }
    }

    public void setQueryTimeBoost(double queryTimeBoost) {
        this.queryTimeBoost = queryTimeBoost;
    }

    public void setSnippetSource(boolean snippetSource) {
        this.snippetSource = snippetSource;
    }

    public void setStore(boolean store) {
        this.store = store;
    }

    public boolean store() {
        return store;
    }
}
