/*
 * Autocomplete text field that sets the app's regular font in both constructors, skipping it in
 * the layout editor preview where isInEditMode is true.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.util.AttributeSet;

import org.valrito.noorreader.app.Font;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import unnamed.StyleableAttrs2;

public class SmartAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public SmartAutoCompleteTextView(Context context) {
        super(context);
        if (!isInEditMode()){
            setTypeface(Font.REGULAR.getTypeface());
        }
    }

    public SmartAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.autoCompleteTextViewStyle);
        // Styled attributes are read against the platform autocomplete style and recycled at once,
        // with no value taken from them.
        context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs2.AUTO_COMPLETE_ATTRS, 0, 0).recycle();

        if (!isInEditMode()){
            setTypeface(Font.REGULAR.getTypeface());
        }
    }

}
