/*
 * Pairs a background drawable with a text color state list for each of three button looks, and
 * applies both to a Button in one call.
 */
package org.valrito.noorreader.util;

import android.os.Build;
import android.widget.Button;

import org.valrito.noorreader.R;

public enum ButtonStyle {
    NORMAL(R.drawable.button_normal, R.color.button_text_dark),
    PRIMARY(R.drawable.button_primary, R.color.button_text_light),
    ACCENT(R.drawable.button_accent, R.color.button_text_light);

    private int background;
    private int textColorList;

    ButtonStyle(int background, int textColorList) {
        this.background = background;
        this.textColorList = textColorList;
    }

    @SuppressWarnings("deprecation")
    public void setStyle(Button button) {
        button.setBackgroundResource(background);
        // From API 23 the color list is resolved against the button's theme; older releases have
        // only the deprecated overload without a theme, hence the suppressed warning.
        if (Build.VERSION.SDK_INT >= 23) {
            button.setTextColor(button.getContext().getResources().getColorStateList(textColorList, button.getContext().getTheme()));
        } else {
            button.setTextColor(button.getContext().getResources().getColorStateList(textColorList));
        }
    }
}
