/*
 * Edit text that applies a custom typeface named by the first entry of
 * StyleableAttrs.EDIT_TEXT_ATTRS, but only when built with XML attributes.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import unnamed.FontLoader;
import unnamed.StringUtils;
import unnamed.StyleableAttrs;

public class EditTextEx extends AppCompatEditText {

    public EditTextEx(Context context) {
        super(context);
    }

    /**
     * Final so the constructor's call stays on this method; the font is set only if
     * StringUtils.hasText accepts the name.
     */
    public final void applyCustomFont(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs,StyleableAttrs.EDIT_TEXT_ATTRS);
        final String font = a.getString(0);

        if (StringUtils.hasText(font)) {
            try {
                setTypeface(FontLoader.getInstance().loadFont(context, font));
            } catch (Exception e) {
                // Load errors are printed and ignored, leaving the default typeface.
                e.printStackTrace();
            }
        }

        a.recycle();
    }


    /**
     * The AttributeSet constructor is the only path that loads a font.
     */
    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }
}
