/*
 * Only holds two enums that describe how a tip window is drawn; the class itself has no state or
 * behaviour.
 */
package org.valrito.noorreader.search;

public final class SearchTipWindow {
    /**
     * Which way the tip window's arrow points, if it has one.
     */
    public enum ArrowType {
        ARROW_UP,
    	ARROW_DOWN,
    	NONE
    }

    /**
     * How the tip window is placed vertically, relative to its anchor or the screen.
     */
    public enum VerticalGravity {
        ANCHOR_CENTER,
    	ANCHOR_TOP,
    	ANCHOR_BOTTOM,
    	SCREEN_CENTER
    }
}
