package org.valrito.noorreader.search;

/**
 * Which way the tip window's arrow points, if it has one.
 */
public enum SearchTipWindow$ArrowType {
    ARROW_UP,
	ARROW_DOWN,
	NONE
}
