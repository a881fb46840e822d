/*
 * RecyclerView that pages data in through a LoaderRecyclerAdapter. Downward scrolls, attaching to
 * the window and setting an adapter all call loadMoreIfNeeded, which asks the adapter to
 * startLoading once the user nears the last row. The adapter reports back through adapterListener,
 * which clears or sets the shared loading flag, records reachedEnd, and may smooth-scroll to the
 * first newly loaded row. loading and reachedEnd together stop duplicate or pointless requests.
 * Only a LinearLayoutManager and the typed setAdapter are accepted, because the paging code casts
 * to LinearLayoutManager and listens on LoaderRecyclerAdapter.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseViewHolder;
import unnamed.LoadListener;
import unnamed.LoadMoreRunnable;
import unnamed.LoaderRecyclerAdapter;
import unnamed.ShowLoadingRunnable;

public class DynamicRecyclerView<V extends BaseViewHolder<D>, D> extends RecyclerView {

    public LoaderRecyclerAdapter<V, D> adapter;
    /**
     * True from the moment a request starts until the adapter reports finish, failure, cancel or
     * reset; while true no new request is started.
     */
    public boolean loading;
    /**
     * Set once a load returns fewer items than asked for; only onReset clears it.
     */
    public boolean reachedEnd;
    /**
     * How many unseen rows may remain below the visible ones before another load starts.
     */
    public int loadingMoreThreshold = 3;
    public View loadingFooterView;
    public RecyclerView.OnScrollListener scrollListener;
    public View loadingHeaderView;
    public LoadListener<D> adapterListener;
    public DynamicRecyclerView<V, D>.StartSnapScroller smoothScroller;
    public List<ScrollStateListener> scrollStateListeners;


    public DynamicRecyclerView(Context context) {
        this(context, null);
    }

    public DynamicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can bring the list nearer its end, so upward ones are
                // ignored.
                if (dy > 0) {//check for scroll down
                    //load more if need
                    loadMoreIfNeeded();
                }
            }
        };

        adapterListener = new LoadListener<D>() {

            @Override
            public void onReset() {
                resetLoading(DynamicRecyclerView.this);
                reachedEnd = false;
            }

            @Override
            public void onLoadFailed(int loaderId, int errorCode, String message) {
                resetLoading(DynamicRecyclerView.this);
            }

            @Override
            public void onLoadCanceled(int loaderId) {
                resetLoading(DynamicRecyclerView.this);
            }

            @Override
            public void onLoadFinished(int startIndex, int endIndex, List<D> items) {
                resetLoading(DynamicRecyclerView.this);

                // A short page means no more data: with endIndex 20 and 12 items returned,
                // reachedEnd becomes true.
                if (items == null || items.size() < endIndex) {
                    reachedEnd = true;
                }
                final LinearLayoutManager llm = (LinearLayoutManager) getLayoutManager();
                final int lastItem = llm.getItemCount();
                final int firstVisibleItem = llm.findLastVisibleItemPosition();
                // Scrolls only when the new rows start at or right after the last visible row:
                // with 30 rows in total, 10 new and row 19 last visible, 30 - 10 = 20 <= 20, so it
                // scrolls to row 20.
                if (items != null && items.size() > 0 && lastItem - items.size() <= firstVisibleItem + 1) {
                    final int pos = firstVisibleItem + 1;
                    // Delayed 100 ms so the new rows can be laid out first; any exception from the
                    // scroll is swallowed.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                smoothScroller.setTargetPosition(pos);
                                llm.startSmoothScroll(smoothScroller);
                            } catch (Exception e) {

                            }
                        }
                    }, 100);
                }
            }

            @Override
            public void onLoadStarted(int startIndex) {
                loading = true;
                post(new ShowLoadingRunnable(DynamicRecyclerView.this));
            }
        };
        addOnScrollListener(scrollListener);
        scrollStateListeners = new ArrayList<>();
        smoothScroller = new StartSnapScroller(context);
    }

    /**
     * Static and applied to the given view; clears loading and posts a LoadMoreRunnable to that
     * view's message queue.
     */
    public static void resetLoading(DynamicRecyclerView mRV) {
        mRV.loading = false;
        mRV.post(new LoadMoreRunnable(mRV));
    }

    public void loadMoreIfNeeded() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
        if (linearLayoutManager != null && adapter != null && !reachedEnd && !loading) {
            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

            // An empty list always loads. Otherwise, with 50 rows, 10 visible and the first
            // visible at 38, 50 - 48 = 2 <= 3, so a load starts.
            if (totalItemCount == 0 || (totalItemCount - (visibleItemCount + firstVisibleItem)) <= loadingMoreThreshold) {
                // Set before startLoading, so scroll events raised during the call cannot start a
                // second request.
                loading = true;
                adapter.startLoading();
            }

        }
    }

    @Override
    public void onScrollStateChanged(int i) {
        // Walking backwards means a listener that removes itself during its callback does not make
        // the next one be skipped.
        for (int j = scrollStateListeners.size() - 1; j >= 0; j--) {
            scrollStateListeners.get(j).onScrollState(i);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadMoreIfNeeded();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (int i = 0; i < getChildCount(); i++) {
            // Every child holder is assumed to be a V, as the typed adapter supplies; each is
            // released when the view leaves the window.
            V v = (V) getChildViewHolder(getChildAt(i));
            v.release();
        }
    }

    @Override
    public final void setAdapter(RecyclerView.Adapter i) {
        // Blocks untyped adapters, because paging depends on LoaderRecyclerAdapter's listener and
        // startLoading.
        throw new UnsupportedOperationException("This method is unsupported, use setAdapter(DynamicBaseAdapter mAdapter) instead of it.");
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager m) {
        if (!(m instanceof LinearLayoutManager)) {
            throw new IllegalArgumentException("This type of RecyclerView Only support LinearLayoutManager!");
        }
        super.setLayoutManager(m);
    }

    public void setLoadingFooterView(View view) {
        loadingFooterView = view;
    }

    public void setLoadingHeaderView(View view) {
        loadingHeaderView = view;
    }

    public void setLoadingMoreThreshold(int loadingMoreThreshold) {
        this.loadingMoreThreshold = loadingMoreThreshold;
    }


    @Override
    public LoaderRecyclerAdapter<V, D> getAdapter() {
        return adapter;
    }

    /**
     * A null adapter is ignored. When replacing one, the old listener is removed and loading is
     * cleared, since the old adapter will no longer report its request.
     */
    public void setAdapter(LoaderRecyclerAdapter<V, D> adapter) {
        if (adapter == null) {
            return;
        }
        if (this.adapter != null) {
            this.adapter.removeListener(adapterListener);
            loading = false;
            post(new LoadMoreRunnable(this));
        }
        this.adapter = adapter;
        this.adapter.addListener(adapterListener);

        // Calls RecyclerView's setAdapter directly, bypassing the override above that throws.
        super.setAdapter(this.adapter);
        loadMoreIfNeeded();
    }

    public static interface ScrollStateListener {
        void onScrollState(int state);
    }


    public class StartSnapScroller extends LinearSmoothScroller {

        public StartSnapScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return super.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel: at 400 dpi this gives 0.25 ms, so scroll speed stays the
            // same in physical distance across screen densities.
            return (float) 100 / (float) displayMetrics.densityDpi;
        }

        @Override
        public int getVerticalSnapPreference() {
            // 1 is LinearSmoothScroller's SNAP_TO_END value, so the target row ends aligned with
            // the list's bottom edge.
            return 1;
        }
    }


}
