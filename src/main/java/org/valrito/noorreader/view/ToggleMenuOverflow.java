/*
 * Wraps a single menu icon in a frame that acts as a checkable toggle. The icon holds the checked
 * state, each click flips it, and the icon's tint switches to the primary color when checked and
 * back to the default tint otherwise.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import org.valrito.noorreader.R;

import unnamed.CheckableImageView;

public class ToggleMenuOverflow extends FrameLayout implements Checkable {

    public CheckableImageView overflowIcon;

    public ToggleMenuOverflow(Context cxt) {
        this(cxt, null);
    }

    public ToggleMenuOverflow(Context cxt, AttributeSet attr) {
        super(cxt, attr, 0);
        // The icon's position in the frame comes from the menu_gravity attribute in the app
        // namespace; it defaults to top-left when the attribute is absent or the view is built in
        // code.
        int gravity = attr != null
                ? attr.getAttributeIntValue(
                "http://schemas.android.com/apk/res-auto", "menu_gravity", Gravity.TOP | Gravity.LEFT)
                : Gravity.TOP | Gravity.LEFT;
        overflowIcon = new CheckableImageView(cxt);
        overflowIcon.toggleOnClick = false;
        overflowIcon.setImageResource(R.drawable.menu_icon);
        overflowIcon.setColorFilter(
                ContextCompat.getColor(cxt, R.color.dont_change_me),
                PorterDuff.Mode.SRC_ATOP);
        addView(overflowIcon,
                new FrameLayout.LayoutParams(
                        cxt.getResources().getDimensionPixelSize(R.dimen.base_ui_icon_size),
                        cxt.getResources().getDimensionPixelSize(R.dimen.base_ui_icon_size),
                        gravity));
    }

    @Override
    public boolean isChecked() {
        return overflowIcon.isChecked();
    }

    /**
     * Toggles before the normal click handling runs, so an OnClickListener already sees the new
     * checked state.
     */
    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    /**
     * Re-tints on every call, even when the state does not change.
     */
    @Override
    public void setChecked(boolean checked) {
        overflowIcon.setChecked(checked);
        overflowIcon.setColorFilter(
                ContextCompat.getColor(getContext(), checked ? R.color.colorPrimary : R.color.dont_change_me),
                PorterDuff.Mode.SRC_ATOP);
        this.invalidate();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
