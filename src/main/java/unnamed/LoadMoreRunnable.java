/*
 * Works on the recycler view's own fields. The footer is hidden only when no load is running and a
 * footer exists; loadMoreIfNeeded is then always asked, which may start the next page.
 */
package unnamed;

import android.view.View;

import org.valrito.android.widget.DynamicRecyclerView;

/**
 * Posted when a load ends: hides the footer and loads the next page if the end is near.
 */
public class LoadMoreRunnable implements Runnable {
    public final DynamicRecyclerView recyclerView;

    public LoadMoreRunnable(DynamicRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        if (!recyclerView.loading && recyclerView.loadingFooterView != null) {
            recyclerView.loadingFooterView.setVisibility(View.GONE);
        }
        recyclerView.loadMoreIfNeeded();
    }
}
