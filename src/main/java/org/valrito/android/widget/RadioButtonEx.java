/*
 * Radio button whose XML-inflating constructor loads a typeface named by the first entry of
 * StyleableAttrs.RADIO_BUTTON_ATTRS; built from code alone, it keeps the default typeface.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import unnamed.FontLoader;
import unnamed.StringUtils;
import unnamed.StyleableAttrs;

public class RadioButtonEx extends AppCompatRadioButton {

    public RadioButtonEx(Context context) {
        super(context);
    }

    public RadioButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    /**
     * Final so the constructor cannot dispatch to a subclass override while that subclass is
     * uninitialised.
     */
    public final void applyCustomFont(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs,StyleableAttrs.RADIO_BUTTON_ATTRS);
        final String font = a.getString(0);
        // Empty or missing names, as judged by StringUtils.hasText, leave the typeface untouched.
        if (StringUtils.hasText(font)) {
            try {
                setTypeface(FontLoader.getInstance().loadFont(context, font));
            } catch (Exception e) {
                // Font loading errors are printed and swallowed, so inflation does not fail.
                e.printStackTrace();
            }
        }
        // Recycled on every path after the single read, returning the pooled TypedArray.
        a.recycle();
    }
}
