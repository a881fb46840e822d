/*
 * Callback for BookContext changes, reporting which of three change kinds occurred.
 */
package org.valrito.noorreader.bookserivce;

import unnamed.BookContext;

public interface BookContextObserver {
    public enum Change {
        CONTENT_CHANGE,
        STATE_CHANGE,
        APPROVE_CHANGE,
    }

    void onContextChanged(BookContext bookContext, Change change);
}
