/*
 * Keeps per-gesture state between events. ACTION_DOWN finds the touched row and starts a
 * VelocityTracker only when canDismiss allows it. ACTION_MOVE moves and fades the row once the
 * finger passes the touch slop, and ACTION_UP chooses between dismissing and sliding back from
 * distance and speed. reset clears the state after every UP and CANCEL, and dismiss animates the
 * row off, then reports its position through onDismiss.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Lets the user dismiss a list row by swiping it sideways: the row follows the finger and fades; let
 * go past half its width (or flung), it slides out and the callbacks remove it; otherwise it slides
 * back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /** Decides which rows may be dismissed and removes the dismissed ones. */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        /** positions are sorted from the highest down. */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    public final ListView listView;
    public final DismissCallbacks callbacks;
    public final int slop;
    public final int minFlingVelocity;
    public final long animationTime;

    public View downView;
    public int downPosition = ListView.INVALID_POSITION;
    public float downX;
    public boolean swiping;
    public VelocityTracker velocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration config = ViewConfiguration.get(listView.getContext());
        slop = config.getScaledTouchSlop();
        // The fling threshold is sixteen times the system minimum, so a row that has not crossed
        // half the width is dismissed only by a fast flick.
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 16;
        // Duration of the slide-out and slide-back animations, in milliseconds.
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because findChild converts them into the list's
                // own space.
                downView = findChild((int) event.getRawX(), (int) event.getRawY());
                if (downView != null) {
                    downPosition = listView.getPositionForView(downView);
                    if (callbacks.canDismiss(downPosition)) {
                        downX = event.getRawX();
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    } else {
                        downView = null;
                    }
                }
                // Returns false so the list still receives the down event and can scroll or handle
                // clicks normally.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                if (Math.abs(deltaX) > slop) {
                    swiping = true;
                    // ViewGroup passes this request on to its parents, so once the swipe has
                    // started neither the list nor its parents take the gesture over as a scroll.
                    listView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // Fades linearly to 0 at half the list width: with a width of 1000 and a 250
                    // pixel drag, alpha is 1 - 2 * 250 / 1000 = 0.5.
                    downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / listView.getWidth()));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (velocityTracker == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                // Units of 1000 give the velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float delta = event.getRawX() - downX;
                float velocity = velocityTracker.getXVelocity();
                // Dismisses past half the width, or on a fast fling in the same direction as the
                // drag; velocity * delta > 0 rejects a fling back toward the start. Example: with
                // width 1000 and velocity 0, delta 300 keeps the row and delta 600 dismisses it to
                // the right.
                boolean dismiss = swiping && (Math.abs(delta) > listView.getWidth() / 2f
                        || (Math.abs(velocity) >= minFlingVelocity && velocity * delta > 0));
                if (dismiss) {
                    dismiss(downView, downPosition, delta > 0);
                } else if (downView != null) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                // reset runs only after dismiss has captured the row and position, because it
                // clears downView and downPosition.
                reset();
                return dismiss;
            case MotionEvent.ACTION_CANCEL:
                // A row that never passed the slop was not moved, so there is nothing to animate
                // back.
                if (downView != null && swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                reset();
                return false;
            default:
                return false;
        }
    }

    /** Slides the row out, then hands its position to the callbacks and restores the row view. */
    public void dismiss(final View row, final int position, boolean toRight) {
        row.animate().translationX(toRight ? listView.getWidth() : -listView.getWidth()).alpha(0)
                .setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The list reuses row views, so the view is restored to zero offset and
                        // full opacity. The listener is cleared so that later animations on this
                        // view do not report the dismissal again.
                        row.animate().setListener(null);
                        row.setTranslationX(0);
                        row.setAlpha(1);
                        // The position is passed as a one-element array.
                        callbacks.onDismiss(listView, new int[]{position});
                    }
                });
    }

    public void reset() {
        if (velocityTracker != null) {
            // A recycled tracker goes back to the system pool and must not be used again, hence
            // the null.
            velocityTracker.recycle();
            velocityTracker = null;
        }
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }

    /** The list row under the screen point, or null. */
    public View findChild(int rawX, int rawY) {
        int[] origin = new int[2];
        listView.getLocationOnScreen(origin);
        // getHitRect gives each child's bounds in the list's coordinates, so the screen point is
        // first shifted by the list's screen origin.
        int x = rawX - origin[0];
        int y = rawY - origin[1];
        Rect rect = new Rect();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }
}
