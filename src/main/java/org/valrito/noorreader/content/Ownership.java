/*
 * Ownership states of content; isOwned is true for FREE, PURCHASED and IN_APP.
 */
package org.valrito.noorreader.content;

public enum Ownership {
    UNKNOWN,
    FREE,
    SUBSCRIBED,
    PURCHASED,
    IN_APP;

    public boolean isOwned() {
        return this == FREE || this == PURCHASED || this == IN_APP;
    }
}
