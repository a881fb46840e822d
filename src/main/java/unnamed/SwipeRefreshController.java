/*
 * Links a SwipeRefreshLayout's spinner to a LoaderRecyclerAdapter. A pull gesture resets the
 * adapter and starts loading, a reset shows the spinner, and a finished, cancelled or failed load
 * hides it. busy() registers this object with both the adapter and the layout. free() unregisters
 * it, but only while the busy flag is set.
 */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

public class SwipeRefreshController implements SwipeRefreshLayout.OnRefreshListener, LoadListener {
    public SwipeRefreshLayout refreshLayout;
    public LoaderRecyclerAdapter presenter;
    public boolean busy;


    public SwipeRefreshController(LoaderRecyclerAdapter presenter,SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        this.presenter = presenter;
    }

    /**
     * Starts following the adapter's loads and the layout's pull gesture.
     */
    public void busy() {
        busy = true;
        presenter.addListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Stops following them again.
     */
    public void free() {
        // The flag makes free a no-op when called again or before busy(), so the layout's listener
        // is not cleared at those times.
        if (busy) {
            busy = false;
            presenter.removeListener(this);
            refreshLayout.setOnRefreshListener(null);
        }
    }

    @Override
    public void onRefresh() {
        LoaderRecyclerAdapter presenter = this.presenter;
        // The adapter is reset before loading starts, so the new load begins from a reset state.
        presenter.reset();
        presenter.startLoading();
    }

    @Override
    public void onLoadFinished(int startItem, int itemCount, List newItems) {
        refreshLayout.setRefreshing(false);


    }

    @Override
    public void onLoadCanceled(int startItem) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onReset() {
        refreshLayout.setRefreshing(true);

    }

    @Override
    public void onLoadFailed(int startItem, int itemCount, String errorLabel) {
        refreshLayout.setRefreshing(false);
    }
}
