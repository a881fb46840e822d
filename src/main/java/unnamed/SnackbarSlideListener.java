/*
 * Animator update listener that moves a snackbar's view to each animated value. It either offsets
 * the view's top and bottom by the change since the previous frame, or sets its Y translation
 * directly.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public class SnackbarSlideListener implements ValueAnimator.AnimatorUpdateListener {

    public final BaseTransientBottomBar bar;
    public final int targetOffset;
    public int lastTranslation;

    public SnackbarSlideListener(BaseTransientBottomBar bar, int targetOffset) {
        this.bar = bar;
        this.targetOffset = targetOffset;
        // The first offset step is measured from targetOffset. For example, with targetOffset 100
        // and a first frame of 80, the view moves by -20.
        this.lastTranslation = targetOffset;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        int currentValue = (int) animator.getAnimatedValue();
        if (BaseTransientBottomBar.USE_OFFSET_API) {
            ViewCompat.offsetTopAndBottom(bar.view, currentValue - lastTranslation);
        } else {
            bar.view.setTranslationY((float) currentValue);
        }
        // Stored so the next frame's offset is a delta from this one, because offsetTopAndBottom
        // is relative while setTranslationY is absolute.
        lastTranslation = currentValue;
    }
}
