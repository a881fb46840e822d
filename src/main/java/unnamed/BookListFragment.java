/*
 * Shows store books in a RecyclerView whose layout follows the card view mode: a grid sized to the
 * screen width for GRID, single rows otherwise. updateView rebuilds the view holder factory and
 * the layout manager, and it runs again whenever the mode changes. Between onCreate and onDestroy
 * the fragment listens on the default EventBus for book events and rebinds the rows of books it
 * already shows.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.content.EventChange;
import org.valrito.noorreader.store.StoreService;

/**
 * A store list of books shown in the card view mode the store is set to (rows or a grid). Books
 * added to or changed in the wish list reach it through StoreService.BooksEvent.
 */
public class BookListFragment extends GeneralDynamicFragment<GridViewHolder, BookManager> {
    /**
     * Starts from the store's configured mode; setCardViewMode replaces it.
     */
    public Configuration.CardViewMode cardViewMode = Configuration.getInstance().getStoreViewMode();
    public ItemListener itemListener = new ItemListener();
    /**
     * Read from the fragment arguments in onCreate; false when none were given.
     */
    public boolean inSubscription;

    public static BookListFragment newInstance(boolean inSubscription) {
        BookListFragment fragment = new BookListFragment();
        Bundle args = new Bundle();
        args.putSerializable("in_subscription", inSubscription);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The flag travels as a serialized Boolean; comparing with Boolean.TRUE covers both a
        // missing argument and a null value.
        inSubscription = args != null && Boolean.TRUE.equals(args.getSerializable("in_subscription"));
        // Registered here and unregistered in onDestroy, so events stop reaching the fragment once
        // it is destroyed.
        EventBus.getDefault().register(booksListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(booksListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Called after super has created the view, because updateView does nothing while
        // recyclerView is still null.
        updateView();
        return view;
    }

    public void setCardViewMode(Configuration.CardViewMode cardViewMode) {
        this.cardViewMode = cardViewMode;
        updateView();
    }

    /** Lays the list out for the card view mode: a grid for GRID, rows for the others. */
    public void updateView() {
        if (recyclerView == null) {
            return;
        }
        // The mode is captured so the holder factory keeps the mode it was made for, even if
        // cardViewMode changes later.
        final Configuration.CardViewMode mode = cardViewMode;
        setExtraCallback(new ViewFactory<GridViewHolder, BookManager>() {
            @Override
            public GridViewHolder createViewHolder(Context context, ViewGroup parent, int viewType) {
                int layout = mode == Configuration.CardViewMode.GRID ? R.layout.store_book_grid_item
                        : R.layout.store_book_row_item;
                return new GridViewHolder(LayoutInflater.from(context).inflate(layout, parent, false), mode);
            }
        });
        if (mode == Configuration.CardViewMode.GRID) {
            int width = getResources().getDisplayMetrics().widthPixels;
            int cell = getResources().getDimensionPixelSize(R.dimen.card_item_width);
            // Columns are the screen width divided by the card width, with at least one. For
            // example, 1080 px with 320 px cards gives 3 columns, and a card wider than the screen
            // still gives 1.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, width / cell)));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        recyclerView.setAdapter(adapter);
    }

    /** A book was put in the wish list. */
    public void onItemAdded(BookManager item) {
        // Handled like an update: only a book already in the adapter gets its row rebound.
        onItemUpdated(item);
    }

    /** A book changed: the row that shows it is bound again. */
    public void onItemUpdated(BookManager item) {
        if (adapter != null) {
            // Because BookEntry compares by id, a fresh object for the same book finds its row; a
            // book not in the list gives an index below zero and is ignored.
            int index = adapter.indexOf(item);
            if (index >= 0) {
                adapter.setItem(index, item);
            }
        }
    }

    public Object booksListener = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(StoreService.BooksEvent event) {
            // Runs on the main thread as the subscription asks; ADD goes to onItemAdded and every
            // other change goes to onItemUpdated.
            if (event.change == EventChange.ADD) {
                onItemAdded(event.books);
            } else {
                onItemUpdated(event.books);
            }
        }
    };
}
