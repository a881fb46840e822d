package org.valrito.noorreader.search;

/**
 * How the tip window is placed vertically, relative to its anchor or the screen.
 */
public enum SearchTipWindow$VerticalGravity {
    ANCHOR_CENTER,
	ANCHOR_TOP,
	ANCHOR_BOTTOM,
	SCREEN_CENTER
}
