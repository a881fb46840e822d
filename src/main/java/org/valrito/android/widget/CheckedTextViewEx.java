/*
 * Checked text view that loads a custom typeface from the first entry of
 * StyleableAttrs.CHECKED_TEXT_VIEW_ATTRS when inflated from XML, and by default flips its checked
 * state on every click.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import unnamed.FontLoader;
import unnamed.StringUtils;
import unnamed.StyleableAttrs;

public class CheckedTextViewEx extends AppCompatCheckedTextView {

    /**
     * When false, clicks still reach the normal click handling but leave the checked state
     * unchanged.
     */
    public boolean clickToggles = true;

    public CheckedTextViewEx(Context context) {
        super(context);
    }

    public CheckedTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    /**
     * Final so the constructor call cannot dispatch to a subclass override; the TypedArray is
     * recycled whether or not a font was set.
     */
    public final void applyCustomFont(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs,StyleableAttrs.CHECKED_TEXT_VIEW_ATTRS);
        final String font = a.getString(0);

        if (StringUtils.hasText(font)) {
            try {
                setTypeface(FontLoader.getInstance().loadFont(context, font));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        a.recycle();
    }

    @Override
    public boolean performClick() {
        if (clickToggles) {
            // Toggled before super.performClick, so click listeners already see the new checked
            // state.
            toggle();
        }
        return super.performClick();
    }
}
