/*
 * Field type that accepts no value: valueIsValid returns false, so the inherited set(Object) never
 * stores anything. FieldFactory has no name that creates it.
 */
package org.valrito.nse.common.Document;

import org.valrito.nse.client.retrieve.Query;

public class VectorField extends AbstractField {

    @Override
    public String getExactHighlightValue(Query query, Object value, String highlightStart, String highlightEnd) {
        return null;
    }

    @Override
    public String getHighlightValue(Query query, Object value, String highlightStart, String highlightEnd) {
        return null;
    }

    @Override
    public void setHighlightValue(String highlightValue){
    }

    @Override
    public boolean valueIsValid(Object value) {
        return false;
    }
}
