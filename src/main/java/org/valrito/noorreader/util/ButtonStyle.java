package org.valrito.noorreader.util;

import android.os.Build;
import android.widget.Button;

/**
 * Each style pairs a background drawable with a text color state list resource.
 */
public enum ButtonStyle {
    NORMAL(2131230874, 2131099767),
    PRIMARY(2131230869, 2131099766),
    ACCENT(2131230860, 2131099766);

    private int background;
    private int textColorList;

    ButtonStyle(int background, int textColorList) {
        this.background = background;
        this.textColorList = textColorList;
    }

    @SuppressWarnings("deprecation")
    public void setStyle(Button button) {
        button.setBackgroundResource(background);
        // API 23 and up resolve the color list against the button's theme; older versions use the
        // theme-less call.
        if (Build.VERSION.SDK_INT >= 23) {
            button.setTextColor(button.getContext().getResources().getColorStateList(textColorList, button.getContext().getTheme()));
        } else {
            button.setTextColor(button.getContext().getResources().getColorStateList(textColorList));
        }
    }
}
