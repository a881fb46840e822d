/*
 * Runs on the UI thread and registers coach-mark steps for four reader toolbar buttons, then
 * starts the tour the first time. Nothing happens while the support action bar is hidden.
 */
package unnamed;

import java.util.ArrayList;

import org.valrito.noorreader.R;

import org.valrito.noorreader.library.ui.PageViewActivity;

public class CoachMarkLauncher implements Runnable {
    public final PageViewActivity activity;

    public CoachMarkLauncher(PageViewActivity pageViewActivity) {
        this.activity = pageViewActivity;
    }

    @Override
    public void run() {
        // Posts the work to the UI thread, so the view lookups and coach-mark changes happen there
        // whichever thread calls run.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Requires a support action bar; a null one throws here.
                if (CoachMarkLauncher.this.activity.getSupportActionBar().isShowing()) {
                    // Steps are added on every pass where the bar is showing, even when a tour
                    // already exists.
                    CoachMarkLauncher.this.activity.coachMark.addStep(CoachMarkLauncher.this.activity.findViewById(R.id.dualBtn), CoachMarkTargets.dual);
                    CoachMarkLauncher.this.activity.coachMark.addStep(CoachMarkLauncher.this.activity.findViewById(R.id.bookmarkBtn), CoachMarkTargets.bookmark);
                    CoachMarkLauncher.this.activity.coachMark.addStep(CoachMarkLauncher.this.activity.findViewById(R.id.readerOptionsBtn), CoachMarkTargets.readerOptions);
                    CoachMarkLauncher.this.activity.coachMark.addStep(CoachMarkLauncher.this.activity.findViewById(R.id.annotationsBtn), CoachMarkTargets.annotations);
                    // The tour is built once, with targets in the same order as the steps, and
                    // stored on the activity so later passes skip this block.
                    if (CoachMarkLauncher.this.activity.coachMarkTour == null) {
                        ArrayList<CoachMarkItem> arrayList = new ArrayList<>();
                        arrayList.add(CoachMarkTargets.dual);
                        arrayList.add(CoachMarkTargets.bookmark);
                        arrayList.add(CoachMarkTargets.readerOptions);
                        arrayList.add(CoachMarkTargets.annotations);
                        activity.coachMarkTour = CoachMarkLauncher.this.activity.coachMark.showSteps(arrayList);
                    }
                }
            }
        });
    }
}
