/*
 * Double-typed field whose highlighting, getValue and valueIsValid all throw
 * UnsupportedOperationException; it keeps the inherited unprefixed name.
 */
package org.valrito.nse.common.Document;

import org.valrito.nse.client.retrieve.Query;

public class DoubleField extends AbstractField {

    @Override
    public String getExactHighlightValue(Query query, Object value, String highlightStart, String highlightEnd) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getHighlightValue(Query query, Object value, String highlightStart, String highlightEnd) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Object getValue() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setHighlightValue(String highlightValue){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Called by the inherited set(Object), so assigning any value to this field raises
     * UnsupportedOperationException rather than storing it.
     */
    @Override
    public boolean valueIsValid(Object value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
