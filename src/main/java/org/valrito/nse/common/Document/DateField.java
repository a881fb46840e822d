/*
 * Date-typed field whose name carries a prefix. Its highlighting, value reading and value check
 * throw UnsupportedOperationException, so the inherited set(Object) and the no-argument
 * getHighlightValue raise it too.
 */
package org.valrito.nse.common.Document;

import org.valrito.nse.client.retrieve.Query;

import unnamed.MessageBuilder;

public class DateField extends AbstractField {

    @Override
    public String getExactHighlightValue(Query query, Object value, String highlightStart, String highlightEnd) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getHighlightValue(Query query, Object value, String highlightStart, String highlightEnd) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getName() {
        // The prefix is applied on every read: a field annotated as created reports
        // [Date]_created, while the stored name stays unprefixed.
        return MessageBuilder.stringBuilderFromOne("[Date]_").append(this.name).toString();
    }

    @Override
    public Object getValue() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setHighlightValue(String highlightValue){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean valueIsValid(Object value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
