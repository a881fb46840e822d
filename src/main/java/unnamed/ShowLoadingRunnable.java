/*
 * Runs later, after being posted, and reads the list's fields at that moment rather than when it
 * was posted.
 */
package unnamed;

import android.view.View;

import org.valrito.android.widget.DynamicRecyclerView;

/**
 * Posted when a load starts: shows the footer under rows already there (an empty list has its own
 * loading view).
 */
public class ShowLoadingRunnable implements Runnable {
    public final DynamicRecyclerView recyclerView;

    public ShowLoadingRunnable(DynamicRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        View footer = recyclerView.loadingFooterView;
        // loading is checked again because the load may have ended between posting and running.
        // With no adapter or no rows, the footer is left as it is.
        if (footer != null && recyclerView.loading && recyclerView.adapter != null
                && recyclerView.adapter.getItemCount() > 0) {
            footer.setVisibility(View.VISIBLE);
        }
    }
}
