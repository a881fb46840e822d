/*
 * Walks a view tree recursively and sets the typeface on every TextView, including subclasses such
 * as buttons. Three entry points pass size 0, which leaves text sizes unchanged.
 */
package unnamed;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets a typeface on every text view of a view tree, such as the tabs of a tab bar.
 */
public class FontUtil {

    public static void applyTypeface(View view, Typeface typeface) {
        applyFont(view, typeface, 0);
    }

    public static void applyFont(View view, Typeface typeface) {
        applyFont(view, typeface, 0);
    }

    public static void setTypeface(View view, Typeface typeface) {
        applyFont(view, typeface, 0);
    }

    /** Also sets the text size in pixels when textSize is above zero. */
    public static void applyFont(View view, Typeface typeface, int textSize) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTypeface(typeface);
            // The size is in raw pixels, so 42 means 42 px on every screen density; zero or below
            // keeps the current size.
            if (textSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i), typeface, textSize);
            }
        }
    }
}
