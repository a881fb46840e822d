/*
 * Integer-typed field; valueIsValid accepts only exact Integer instances, and getValue is
 * inherited unchanged.
 */
package org.valrito.nse.common.Document;

import org.valrito.nse.client.retrieve.Query;

public class IntField extends AbstractField {

    /**
     * Unboxes the stored value, so it throws NullPointerException while no value has been set.
     */
    public int get() {
        return (Integer) this.value;
    }

    @Override
    public String getExactHighlightValue(Query query, Object value, String highlightStart, String highlightEnd) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getHighlightValue(Query query, Object value, String highlightStart, String highlightEnd) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Overload resolution picks this for both int and Integer arguments, e.g. set(5), so
     * valueIsValid is skipped. A null Integer throws NullPointerException on unboxing.
     */
    public void set(Integer value) {
        this.value = new Integer(value);
    }

    @Override
    public void setHighlightValue(String highlightValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean valueIsValid(Object value) {
        return value.getClass().equals(Integer.class);
    }

}
