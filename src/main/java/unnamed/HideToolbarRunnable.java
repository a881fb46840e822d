/*
 * Drives automatic scrolling of a ScrollViewActivity's book view. Each run scrolls one step when
 * allowed and reposts itself 100 ms later. Clearing the activity's scrollPending flag ends the
 * loop at its next run.
 */
package unnamed;

import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.ScrollViewActivity;

/**
 * Scrolls the scroll reader by itself while automatic scrolling is on: a step every tenth of a
 * second, as long as no finger is on the screen and the bars are hidden.
 */
public class HideToolbarRunnable implements Runnable {
    public final ScrollViewActivity activity;

    public HideToolbarRunnable(ScrollViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.scrollPending) {
            return;
        }
        if (activity.touchReleased && !activity.getSupportActionBar().isShowing()) {
            // the speed setting is the distance in pixels scrolled per second
            int step = Math.max(1, Configuration.getInstance().getScrollSpeed() / 10);
            activity.bookView.smoothScrollBy(step, 100);
        }
        // The runnable reposts itself even while paused by a touch or visible bars, so scrolling
        // resumes without being started again.
        activity.bookView.postDelayed(this, 100);
    }
}
