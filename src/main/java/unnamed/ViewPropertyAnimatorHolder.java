/*
 * Drives ViewCompat.animate for one view without keeping that view alive. Each method looks the
 * view up again and does nothing once it has been collected. setStartDelay and setListener only
 * configure the animator, and start has to be called for the animation to run.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import java.lang.ref.WeakReference;

/**
 * One view's property animation, run through the view's animator; the view is held weakly.
 */
public class ViewPropertyAnimatorHolder {
    /**
     * Weak, so a holder kept after its view is gone does not hold the view in memory.
     */
    public final WeakReference<View> viewReference;

    public ViewPropertyAnimatorHolder(View view) {
        this.viewReference = new WeakReference<>(view);
    }

    public void setStartDelay(long delay) {
        View view = viewReference.get();
        if (view != null) {
            ViewCompat.animate(view).setStartDelay(delay);
        }
    }

    public void setListener(ViewPropertyAnimatorListener listener) {
        View view = viewReference.get();
        if (view != null) {
            ViewCompat.animate(view).setListener(listener);
        }
    }

    public void start() {
        View view = viewReference.get();
        if (view != null) {
            ViewCompat.animate(view).start();
        }
    }

    public void cancel() {
        View view = viewReference.get();
        if (view != null) {
            ViewCompat.animate(view).cancel();
        }
    }
}
