/*
 * Sets a colour state list, so the label's colour follows its view state.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.widget.TextView;

/**
 * Colours the text of a row's label.
 */
public class TextColorizer {
    public void apply(TextView view, ColorStateList colors) {
        view.setTextColor(colors);
    }
}
