/*
 * Long-typed field that accepts only exact Long instances through valueIsValid and returns the
 * stored value unchanged from getValue.
 */
package org.valrito.nse.common.Document;

import org.valrito.nse.client.retrieve.Query;

public class LongField extends AbstractField {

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
        return this.value;
    }

    /**
     * An int argument widens to this overload, so set(5) stores Long 5. A Long object goes to
     * set(Object) and through valueIsValid, and an Integer object is rejected there.
     */
    public void set(long value) {
        this.value = new Long(value);
    }

    @Override
    public void setHighlightValue(String highlightValue){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean valueIsValid(Object value) {
        return value.getClass().equals(Long.class);
    }

}
