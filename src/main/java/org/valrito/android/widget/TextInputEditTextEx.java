/*
 * A material text input edit field that can take its typeface from a font attribute. Only the
 * two-argument constructor reads the attribute, after the superclass setup. The one-argument
 * constructor applies no font.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import unnamed.FontLoader;
import unnamed.StringUtils;
import unnamed.StyleableAttrs;

public class TextInputEditTextEx extends TextInputEditText {


    public final void initAttributes(Context context, AttributeSet attributeSet) {
        final TypedArray a = context.obtainStyledAttributes(attributeSet, StyleableAttrs.TextInputEditTextEx);
        String font = a.getString(0);
        // Only a non-empty font name is looked up. If the load fails, the stack trace is printed
        // and the current typeface stays.
        if (StringUtils.isNotEmpty(font)) {
            try {
                setTypeface(FontLoader.getInstance().getTypeface(context, font));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The TypedArray is returned to the system here and must not be used after this call.
        a.recycle();
    }


    public TextInputEditTextEx(Context context) {
        super(context);
    }

    public TextInputEditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

}
