package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import java.util.ArrayList;

/**
 * Starts and cancels a set of view property animations together and reports the start of the
 * first and the end of the last one to an optional listener.
 */
public class ViewPropertyAnimatorSet {

    /**
     * Applied to every animation when the set is started. A negative value means the value is
     * not set and the animations are left alone.
     */
    public long startDelay = -1L;

    /**
     * An optional listener for the whole set.
     */
    public ViewPropertyAnimatorListener listener;

    /**
     * The interpolator being used by this set's animations.
     */
    public Interpolator interpolator;

    /**
     * Whether the set has been started and not yet ended or canceled.
     */
    public boolean running;

    /**
     * The list of animations in this set.
     */
    public final ArrayList<ViewPropertyAnimatorHolder> animators =
            new ArrayList<ViewPropertyAnimatorHolder>();

    /**
     * Forwards the start of the first animation and the end of the last animation to the
     * listener.
     */
    public final ViewPropertyAnimatorListenerAdapter proxyListener = new ViewPropertyAnimatorListenerAdapter() {

        // Counts ends across the set; it must reach the number of holders before the listener
        // hears the end.
        public int endCount = 0;

        public boolean started = false;

        @Override
        public void onAnimationEnd(View view) {
            // Every holder shares this one listener, so an animation that never ends keeps the
            // count short and the set stays running.
            ++endCount;
            // Only notify listener if all animations have ended
            if (endCount == animators.size()) {
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
                // Resetting here lets the same set be started again and counted from zero.
                endCount = 0; // reset for potential reuse of this listener
                started = false;
                running = false;
            }
        }

        @Override
        public void onAnimationStart(View view) {
            // Only the first start among all holders is forwarded.
            if (started) {
                return;
            }
            started = true;
            if (listener != null) {
                listener.onAnimationStart(null);
            }
        }

    };

    /**
     * Cancels all operations in this set.
     */
    public void cancel() {
        // A second cancel, or one before start, does nothing.
        if (!running) {
            return;
        }
        for (ViewPropertyAnimatorHolder holder : animators) {
            holder.cancel();
        }
        running = false;
    }

    /**
     * Starts all animations in this set.
     */
    public void start() {
        if (running) {
            return;
        }
        for (ViewPropertyAnimatorHolder holder : animators) {
            // Negative means unset, so each holder keeps its own delay.
            if (startDelay >= 0) {
                holder.setStartDelay(startDelay);
            }
            if (interpolator != null) {
                View viewObject = holder.viewReference.get();
                if(viewObject != null){
                	viewObject.animate().setInterpolator(interpolator);	
                }
            }
            // The proxy is attached only when a listener exists, so with none the running flag is
            // cleared by cancel alone.
            if (listener != null) {
                holder.setListener(proxyListener);
            }
            holder.start();
        }
        running = true;
    }
}
