/*
 * A list row that shows a page mark's page number and title and works as a checkable item. Its
 * checked flag is merged into the drawable state so the background can show it, and the row is
 * dimmed to 35% opacity while unchecked. The flag survives state saving through SavedState. The
 * child text views are looked up in onFinishInflate, so setItem works only on an inflated row. A
 * click toggles the flag before the normal click handling runs.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.MessageBuilder;
import unnamed.PageMark;
import unnamed.PersianTextUtils;
import unnamed.ViewAlphaUtils;

/**
 * linear layout that is checkable
 */
public class PageMarkItemView extends LinearLayout implements Checkable {

	/**
	 * Extra drawable state merged in while checked, so a state-list background can pick its
	 * checked look.
	 */
	public static final int[] checkedStateSet = { android.R.attr.state_checked };
	public TextView numberView;
	public TextView titleView;

	/**
	 * Checked flag behind isChecked; change it through setChecked so the drawable state and alpha
	 * follow.
	 */
	public boolean checked;

	public PageMarkItemView(final Context context) {
		super(context);
	}

	public PageMarkItemView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Pushes the current drawable state, including state_checked, into the background and redraws
	 * it, so the background matches the flag.
	 */
	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		final Drawable drawable = getBackground();
		if (drawable != null) {
			drawable.setState(getDrawableState());
			invalidate();
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	/**
	 * Asks for one extra slot in the state array so state_checked can be merged in without
	 * overflowing it.
	 */
	@Override
	public int[] onCreateDrawableState(final int extraSpace) {
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, checkedStateSet);
		}
		return drawableState;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		numberView = (TextView) findViewById(R.id.number);
		titleView = (TextView) findViewById(R.id.title);
	}

	/**
	 * Returning onTouchEvent's result means that whenever the row handles a touch itself, the
	 * event is taken from the children, so a press anywhere on the row acts on the row.
	 */
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		return onTouchEvent(ev);
	}

	@Override
	public void onRestoreInstanceState(final Parcelable state) {
		// Expects the SavedState built by onSaveInstanceState; any other Parcelable fails the
		// cast. The parent state is restored first, then the flag is reapplied so drawable state
		// and alpha match it.
		final SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		setChecked(savedState.checked);
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final SavedState savedState = new SavedState(superState);
		savedState.checked = isChecked();
		return savedState;
	}

	/**
	 * The flag is toggled before super.performClick, so click listeners already see the new state.
	 */
	@Override
	public boolean performClick() {
		toggle();
		return super.performClick();
	}

	@Override
	public void setChecked(final boolean checked) {
		this.checked = checked;
		refreshDrawableState();
        // Checked rows are fully opaque and unchecked rows drop to 0.35 alpha.
        if (checked) ViewAlphaUtils.setAlpha(this, 1.0f);
        else ViewAlphaUtils.setAlpha(this,0.35f);
    }

	/**
	 * Needs onFinishInflate to have run, or numberView and titleView are null. The number line is
	 * the page string resource, a space, and the converted page number.
	 */
	public void setItem(final PageMark item) {
		numberView.setText(getContext().getString(R.string.page) + " " + PersianTextUtils.toStringOrDefault(item.getPageNumber(), -1));
		titleView.setText(PersianTextUtils.toStringOrDefault(item.getTitle(), -1));
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	/**
	 * Parcelable state that carries the checked flag next to the parent view's state.
	 */
	public static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

			@Override
			public SavedState createFromParcel(final Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(final int size) {
				return new SavedState[size];
			}
		};

		public boolean checked;

		public SavedState(final Parcel in) {
			super(in);
			// Reads the flag as a boxed Boolean, in the same order writeToParcel writes it after
			// the parent state.
			checked = (Boolean) in.readValue(null);
		}

		public SavedState(final Parcelable superState) {
			super(superState);
		}

		@Override
		public String toString() {
			return MessageBuilder.newBuilderOf("CheckableLinearLayout.SavedState{")
					.append(Integer.toHexString(System.identityHashCode(this)))
					.append(" checked=").append(checked).append("}")
					.toString();
		}

		@Override
		public void writeToParcel(final Parcel out, final int flags) {
			super.writeToParcel(out, flags);
			// Written after the parent state; the Parcel constructor reads the two in this same
			// order.
			out.writeValue(checked);
		}
	}
}
