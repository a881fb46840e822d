/*
 * ListView that, once expanded, measures itself tall enough for all its rows, so it can sit inside
 * another scrolling container instead of scrolling on its own.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ExpandedListView extends ListView {
	public boolean expanded = false;

	public ExpandedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ExpandedListView(Context context) {
		super(context);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (expanded) {
			// An AT_MOST spec with a very large bound replaces the parent's height limit, so
			// ListView measures its rows up to their full total.
			int expandSpec = MeasureSpec.makeMeasureSpec(16777215, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			// Writing the measured height into the layout params keeps the parent laying it out at
			// full height.
			getLayoutParams().height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	/**
	 * @param expanded the expanded to set
	 */
	public void setExpanded(boolean expanded) {
		// Only stored; it takes effect at the next measure pass, which this setter does not
		// request.
		this.expanded = expanded;
	}
}
