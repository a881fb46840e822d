package org.valrito.android.widget;

import android.view.GestureDetector;
import android.view.View;

/**
 * A scrollable document surface that can be driven by key-style commands through ScrollType.
 */
public interface DocumentView {
	void setGestureListener(GestureDetector.OnGestureListener listener);
	boolean isScrollable();
	/**
	 * Returns whether a scroll of the type can be made, without moving; canScroll makes it and
	 * returns whether it was carried out.
	 */
	boolean scrollBy2(ScrollType scrollType);
	boolean canScroll(ScrollType scrollType);
	View getView();

	enum ScrollType {
		ARROW_UP,
		ARROW_DOWN,
		PAGE_UP,
		PAGE_DOWN,
		HOME,
		END,
		NEXT_PAGE,
		PREV_PAGE
	}
}
