/*
 * A checkable row for a comment. Its checked flag adds state_checked to the drawable state, sets
 * the row's alpha, flips on every click and is kept through instance-state save and restore. Child
 * views are looked up by id once inflation finishes.
 */
package org.valrito.noorreader.library.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.MessageBuilder;
import unnamed.ViewAlphaUtils;

public class CommentItemView extends FrameLayout implements Checkable {

    /**
     * Change this through setChecked, so the drawable state and alpha follow it.
     */
    public boolean checked;

    public TextView titleView;
    public TextView subtitleView;
    public TextView dateView;
    public View divider;

    public CommentItemView(Context context) {
        this(context, null);
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        // The background gets the new state and the view is redrawn, so a state-list background
        // can show the checked look.
        final Drawable d = getBackground();
        if (d != null) {
            d.setState(getDrawableState());

            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so state_checked can be merged in without overflowing the
        // array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.comment_title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        dateView = (TextView) findViewById(R.id.date);
        divider = findViewById(R.id.divider);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Interception goes through onTouchEvent, so whenever that call consumes a touch, the
        // children never receive it and the whole row reacts as one.
        return onTouchEvent(event);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;

        // The parent's state is restored first, then the checked flag.
        super.onRestoreInstanceState(ss.getSuperState());
        setChecked(ss.checked);
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.checked = isChecked();
        return ss;
    }

    @Override
    public boolean performClick() {
        // The row toggles before super.performClick, so click listeners already see the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();

        if (checked) {
            // Checked rows are fully opaque, while unchecked rows drop to 35% alpha.
            ViewAlphaUtils.setAlpha(this, 1.0f);
        } else {
            ViewAlphaUtils.setAlpha(this, 0.35f);
        }
    }

    @Override
    public void toggle() {
        setChecked(!this.checked);
    }

    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public static class SavedState extends BaseSavedState {
        public boolean checked;

        public SavedState(Parcelable state) {
            super(state);
        }

        /**
         * Reads fields in the order writeToParcel wrote them: the parent state first, then checked
         * as a boxed Boolean.
         */
        private SavedState(Parcel in) {
            super(in);
            checked = (Boolean) in.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(checked);
        }

        @Override
        public String toString() {
            return MessageBuilder.newBuilderOf("CheckableLinearLayout.SavedState{")
                    .append(Integer.toHexString(System.identityHashCode(this)))
                    .append(" checked=")
                    .append(checked)
                    .append("}")
                    .toString();
        }

        /**
         * Android's Parcelable machinery uses this to rebuild a SavedState from a parcel.
         */
        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
