/*
 * Tints a state-list icon with SRC_IN, swapping the colour filter between color and selectedColor
 * whenever the selected state flips.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * An icon tinted with one colour, and with another (and, if given, another image) while selected.
 */
public class PaddedDrawable extends StateListDrawable {
    public final int color;
    public final int selectedColor;

    public PaddedDrawable(Drawable drawable, int color, int selectedColor) {
        this(drawable, drawable, color, selectedColor);
    }

    public PaddedDrawable(Drawable drawable, Drawable selectedDrawable, int color, int selectedColor) {
        this.color = color;
        this.selectedColor = selectedColor;
        // The selected state is added first because a StateListDrawable uses the first matching
        // state set, and the empty set added next matches every state.
        addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        addState(new int[0], drawable);
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean selected = false;
        for (int state : states) {
            if (state == android.R.attr.state_selected) {
                selected = true;
            }
        }
        // SRC_IN keeps only the image's shape and fills it with the colour; super then switches
        // the image shown.
        setColorFilter(selected ? selectedColor : color, PorterDuff.Mode.SRC_IN);
        return super.onStateChange(states);
    }
}
