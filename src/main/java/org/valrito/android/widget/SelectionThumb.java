/*
 * Lists three selection thumb states: none, the start thumb and the end thumb.
 */
package org.valrito.android.widget;

public enum SelectionThumb {
    NONE, START, END
}
