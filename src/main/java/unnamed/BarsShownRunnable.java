/*
 * Registers four reader toolbar buttons as coach mark steps and, the first time, starts a tour
 * over them in a fixed order. The work runs on the UI thread and does nothing while the action bar
 * is hidden.
 */
package unnamed;

import java.util.ArrayList;

import org.valrito.noorreader.R;
import org.valrito.noorreader.library.ui.ScrollViewActivity;

/**
 * Adds coach mark steps for the reader toolbar buttons of the scroll reader and starts a tour over
 * them, once the bars are shown.
 */
public class BarsShownRunnable implements Runnable {
    public final ScrollViewActivity activity;

    public BarsShownRunnable(ScrollViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Views and the coach mark are only touched on the UI thread, so the work is posted there
        // whatever thread calls run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.getSupportActionBar().isShowing()) {
                    activity.coachMark.addStep(activity.findViewById(R.id.dualBtn), CoachMarkTargets.dual);
                    activity.coachMark.addStep(activity.findViewById(R.id.bookmarkBtn), CoachMarkTargets.bookmark);
                    activity.coachMark.addStep(activity.findViewById(R.id.readerOptionsBtn), CoachMarkTargets.readerOptions);
                    activity.coachMark.addStep(activity.findViewById(R.id.annotationsBtn), CoachMarkTargets.annotations);
                    // Steps are added on every run, but the tour starts only while coachMarkState
                    // is null. Because showSteps returns that state, later runs do not start the
                    // tour again.
                    if (activity.coachMarkState == null) {
                        ArrayList<CoachMarkItem> tour = new ArrayList<>();
                        tour.add(CoachMarkTargets.dual);
                        tour.add(CoachMarkTargets.bookmark);
                        tour.add(CoachMarkTargets.readerOptions);
                        tour.add(CoachMarkTargets.annotations);
                        activity.coachMarkState = activity.coachMark.showSteps(tour);
                    }
                }
            }
        });
    }
}
