/*
 * Builds 300 ms vertical slides measured in parent heights, with x fixed at 0.
 */
package unnamed;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The vertical slide of a page turn to the next page: the new page comes in from the bottom and the
 * old one leaves at the top.
 */
public class SlideAnimations {
    public static Animation createSlideIn() {
        // Starts one parent height below and ends in place.
        return create(1f, 0);
    }

    public static Animation createSlideOut() {
        // Moves from its place to one parent height above, out of view.
        return create(0, -1f);
    }

    public static Animation create(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
        animation.setDuration(300);
        // Accelerates, so the slide starts slow and is fastest at its end.
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }
}
