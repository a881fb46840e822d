/*
 * Button whose XML-inflating constructor reads a font name from the first entry of
 * StyleableAttrs.BUTTON_ATTRS and, when StringUtils.hasText accepts it, sets the typeface
 * FontLoader returns; the one-argument constructor leaves the default typeface.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import unnamed.FontLoader;
import unnamed.StringUtils;
import unnamed.StyleableAttrs;

public class ButtonEx extends AppCompatButton {


    public ButtonEx(Context context) {
        super(context);
    }

	public ButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyCustomFont(context, attrs);
	}

	/**
	 * Final, so the call from the constructor cannot reach a subclass override before that
	 * subclass is initialised.
	 */
	public final void applyCustomFont(Context context, AttributeSet attrs) {
		final TypedArray a = context.obtainStyledAttributes(attrs,StyleableAttrs.BUTTON_ATTRS);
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
}
