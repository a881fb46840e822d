/*
 * Static helpers that take a holder which may be null: a holder means the row has its own colour,
 * and null means the theme colour or a fallback is used.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.TextView;

/**
 * A colour set for a list row; where a row has none, the theme's colour is used.
 */
public class ColorResolver {
    public final int color;

    public ColorResolver(int color) {
        this.color = color;
    }

    /**
     * The holder's colour, or else the theme attribute's colour, or else the colour resource.
     */
    public static int resolveColor(ColorResolver holder, Context context, int attr, int colorRes) {
        if (holder != null) {
            return holder.color;
        }
        return DisplayUtils.getThemeColor(context, attr, colorRes);
    }

    /**
     * Colours the text with the holder's colour, or else with fallback when that is not null.
     */
    public static void applyTextColor(ColorResolver holder, TextView view, ColorStateList fallback) {
        // A missing view is ignored.
        if (view == null) {
            return;
        }
        // With neither a holder nor a fallback the view keeps its current text colour.
        if (holder != null) {
            // setTextColor with an int replaces any colour state list, so the row's colour stays
            // the same in every state.
            view.setTextColor(holder.color);
        } else if (fallback != null) {
            view.setTextColor(fallback);
        }
    }
}
