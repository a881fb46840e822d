/*
 * AddressBar maps RTL to a right-to-left layout direction and any other value to left-to-right.
 */
package org.valrito.widget;

/**
 * The direction a widget lays out its items in.
 */
public enum Direction {
    LTR,
    RTL
}
