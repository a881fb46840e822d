/*
 * Shows a list of books, either one BookSeries or a loose set such as a wish list, above a
 * StoreBottomBar that holds a summary line and buy-all and download-all buttons. onCreateView
 * wraps the inherited list view and the bar in a vertical LinearLayout and attaches an adapter
 * listener. After that, each finished load, added wish-list item and successful payment event
 * recomputes the bar through updateBottomBar. The EventBus subscriber is registered from onCreate
 * to onDestroy, and the adapter listener from onCreateView to onDestroyView. The buttons start a
 * payment, show subscription plans, refresh item states or start a volume download.
 */
package org.valrito.noorreader.store.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.ui.view.StoreBottomBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BookEntry;
import unnamed.BookListFragment;
import unnamed.BookManager;
import unnamed.BookSeries;
import unnamed.DownloadCallback;
import unnamed.GridViewHolder;
import unnamed.LoadListener;
import unnamed.LoaderRecyclerAdapter;
import unnamed.MessageBuilder;
import unnamed.OrderItem;
import unnamed.StringUtils;
import unnamed.ToastFactory;
import unnamed.VolumeDownloadTask;

public class BasketSeriesFragment extends BookListFragment {

    /**
     * Created in onCreateView and null before that, which is why updateBottomBar checks it.
     */
    public StoreBottomBar bottomBar;

    /**
     * When non-null, the summary, buy-all and download-all logic use the series as a whole instead
     * of scanning the adapter items.
     */
    public BookSeries bookSeries;

    public String title;

    public enum FragmentType {
        GENERAL, WISHING_LIST, MY_BOOK
    }

    /**
     * Read from the arguments in onCreateView. Only WISHING_LIST changes behaviour here, in item
     * insertion and update handling.
     */
    public FragmentType fragmentType;

    public BasketSeriesFragment() {
        this.tag = "BasketSeriesFragment";
    }

    /**
     * Stores the type and the subscription flag as fragment arguments, which Android keeps when it
     * recreates the fragment. This class reads fragment_type back in onCreateView.
     */
    public static BasketSeriesFragment newInstance(FragmentType fragmentType ,boolean inSubscription) {
        BasketSeriesFragment instance = new BasketSeriesFragment();
        Bundle args = new Bundle();
        args.putSerializable("fragment_type", fragmentType);
        args.putSerializable("in_subscription", inSubscription);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so payment results are received for the
        // whole fragment lifetime, not just while the view exists.
        EventBus.getDefault().register(eventBusSubscriber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentType =  (FragmentType) getArguments().getSerializable("fragment_type");

        View result = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 with MATCH_PARENT height gives the list all the space left over after the
        // wrap-content bar below it.
        layoutParams.weight = 1;
        LinearLayout bottomBarParent = new LinearLayout(getActivity());
        bottomBarParent.setOrientation(LinearLayout.VERTICAL);
        bottomBarParent.addView(result, layoutParams);
        bottomBar = new StoreBottomBar(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomBarParent.addView(bottomBar, lp);
        // Paired with removeListener in onDestroyView. Without it, finished loads would not
        // refresh the bar.
        adapter.addListener(adapterListener);
        // First pass over whatever items the adapter already holds.
        updateBottomBar();

        return bottomBarParent;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(eventBusSubscriber);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.removeListener(adapterListener);
    }

    @Override
    public void onItemAdded(BookManager item) {
        super.onItemAdded(item);
        LoaderRecyclerAdapter<GridViewHolder, BookManager> adapter = this.adapter;
        // Only the wish list inserts new items, and only when absent; addItem puts it at position
        // 0.
        if (fragmentType == FragmentType.WISHING_LIST && adapter.indexOf(item) < 0) {
            adapter.addItem(item);
            updateBottomBar();
        }
    }

    @Override
    public void onItemUpdated(BookManager item) {
        super.onItemUpdated(item);
        LoaderRecyclerAdapter<GridViewHolder, BookManager> adapter = this.adapter;
        if (fragmentType == FragmentType.WISHING_LIST && adapter.isEmptyItem(item)) {
            updateBottomBar();
        }
    }

    /**
     * Without a series, sums size and count over items that are neither hidden nor purchased. For
     * example, two such books of size 3 and 5 with count 1 each give totalSize 8 and bookCount 2.
     * An all-purchased list, or subscription mode, leaves the summary empty. A free series shows
     * the header plus the free label, and any other series uses its page and item totals.
     */
    public final CharSequence buildSummaryText() {

        CharSequence summary = "";

        if (this.bookSeries == null) {
            if (inSubscription) return summary;
            if (this.adapter.getItemCount() > 0) {
                BookEntry book;
                int bookCount = 0, totalSize = 0;
                for (int i = 0; i < this.adapter.getItemCount(); i++) {
                    book = this.adapter.getItem(i);
                    if (!book.isHidden() && !book.isPurchased()) {
                        totalSize += book.getSize();
                        bookCount += book.getCount();
                    }
                }
                if (bookCount > 0)
                    summary = BookEntry.formatSummary(
                            getHeaderText(), totalSize, bookCount,
                            false, true);
            }
        } else {
            if (bookSeries.isFree()) {
                summary = getHeaderText() + getString(R.string.count_label_free);
            } else {
                summary = BookEntry.formatSummary(
                    getHeaderText(), bookSeries.getTotalPages(), bookSeries.getTotalCount(),
                    false, true);
            }
        }
        return summary;
    }

    /**
     * A loose list uses title, or "" when title is empty. A series uses its title, or its subtitle
     * when the title is empty, combined with "\n".
     */
    public String getHeaderText() {
        if (bookSeries == null) {
            return StringUtils.isEmpty(title) ? "" : title;
        } else {
            return MessageBuilder.appendTwoStrings(new StringBuilder(),
                    (!StringUtils.isEmpty(bookSeries.getTitle()) ? bookSeries
                            .getTitle() : bookSeries.getSubtitle()), "\n");
        }
    }

    /**
     * Recomputes the text and button visibility and installs both click listeners again on every
     * call. It does nothing until the bar exists.
     */
    public void updateBottomBar() {
        if (bottomBar != null) {
            CharSequence summary = buildSummaryText();
            bottomBar.setComment(buildSummaryText());
            bottomBar.setCommentVisibility(!StringUtils.isEmpty(summary));
            // Buy-all is hidden in subscription mode. Otherwise it shows when something is
            // payable: a non-free series, or, for a loose list, any visible unpurchased item with
            // a count above zero.
            boolean showBuyAll = !inSubscription;
            if (showBuyAll) {
                boolean free = (bookSeries == null)
                        ? true : this.bookSeries.isFree();
                if (bookSeries == null) {
                    BookEntry book;
                    for (int i = 0; i < this.adapter.getItemCount(); i++) {
                        book = this.adapter.getItem(i);
                        if (!book.isHidden() && !book.isPurchased()
                                && book.getCount() > 0) {
                            free = false;
                            break;
                        }
                    }
                }
                showBuyAll = !free;
            }
            // true when every book is already downloaded
            boolean showDownloadAll = false;
            if (bookSeries != null) {
                showDownloadAll = true;
                for (BookManager book : bookSeries.getBooks()) {
                    if (!book.isDownloaded()) {
                        showDownloadAll = false;
                        break;
                    }
                }
            } else {
                showDownloadAll = true;
                for (int i = 0; i < this.adapter.getItemCount(); i++) {
                    if (!this.adapter.getItem(i).isDownloaded()) {
                        showDownloadAll = false;
                        break;
                    }
                }
            }

            // Download-all shows only when buy-all is hidden and at least one book is not
            // downloaded. A free series missing one book shows it, and a fully downloaded free
            // list shows neither button.
            this.bottomBar.setButtonVisible(
                    StoreBottomBar.WitchButton.BUY_ALL, showBuyAll);
            this.bottomBar.setButtonVisible(
                    StoreBottomBar.WitchButton.DOWNLOAD_ALL, !showBuyAll
                            && !showDownloadAll);
            // Final so that the anonymous listeners use the adapter held at the time of this call.
            final LoaderRecyclerAdapter<GridViewHolder, BookManager> adapter = this.adapter;
            this.bottomBar.setButtonListener(
                    StoreBottomBar.WitchButton.BUY_ALL,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = getActivity();
                            INoorAccount accountManager = INoorAccount.getInstance();
                            // Nothing is ordered unless requireLogin returns true.
                            if (accountManager.requireLogin(context)) {
                                ArrayList<OrderItem> books = new ArrayList<OrderItem>();
                                // A loose list orders each unpurchased adapter item by its volume
                                // id, and a series is ordered as one item by its own id. The 0 and
                                // the buy title are passed to PaymentActivity as they are.
                                if (bookSeries == null) {
                                    BookEntry book;
                                    for (int i = 0; i < adapter.getItemCount(); i++) {
                                        book = adapter.getItem(i);
                                        if (!book.isPurchased())
                                            books.add(new OrderItem(book.getVolumeId()));
                                    }
                                } else {
                                    books.add(new OrderItem(bookSeries.getId()));
                                }
                                PaymentActivity.start(getActivity(),
                                        books,
                                        0,
                                        getString(R.string.title_buy));
                            }
                        }
                    });
            this.bottomBar.setButtonListener(
                    StoreBottomBar.WitchButton.DOWNLOAD_ALL,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty list shows a toast. A loose list opens subscription plans
                            // in subscription mode and otherwise refreshes each item's state. A
                            // series is fetched as one volume request, with a callback that holds
                            // a snapshot list of the current items.
                            if (adapter.getItemCount() == 0) {
                                ToastFactory.getInstance().makeText(
                                        getActivity(),
                                        R.string.empty_series).show();
                            } else if (bookSeries == null) {
                                if (inSubscription) {
                                    Subscription.getInstance().showPlans(getActivity());
                                } else {
                                    updateItemStates();
                                }
                            } else {
                                ArrayList<BookManager> books = new ArrayList<BookManager>();
                                for (int i = 0; i < adapter.getItemCount(); i++) {
                                    books.add(adapter.getItem(i));
                                }
                                DownloadCallback callback = new DownloadCallback(BasketSeriesFragment.this, books);
                                OrderItem vol = new OrderItem(bookSeries.getId());
                                VolumeDownloadTask task = new VolumeDownloadTask(Arrays.asList(vol));
                                task.callback = callback;
                                task.execute();
                            }
                        }
                    });
        }
    }

    /**
     * Only onLoadFinished acts. Reset and failure leave the bar as it was.
     */
    public LoadListener adapterListener = new LoadListener() {
        @Override
        public void onLoadFinished(int start, int count, List items) {
            updateBottomBar();
        }

        @Override
        public void onReset() {

        }

        @Override
        public void onLoadFailed(int start, int count, String message) {

        }
    };

    /**
     * Asks each adapter item to refresh its state with the current activity and this fragment's
     * subscription flag.
     */
    public final void updateItemStates() {
        LoaderRecyclerAdapter<GridViewHolder, BookManager> adapter = this.adapter;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BookManager book = adapter.getItem(i);
            book.refreshState(getActivity(), this.inSubscription);
        }
    }

    /**
     * Runs on the main thread because updateBottomBar touches views. Only SUCCESSFUL payments act.
     * When the payment contains the shown series' id, the series is marked subscribed and every
     * item is marked purchased and refreshed with subscription false. Any other successful payment
     * only refreshes the bar.
     */
    public Object eventBusSubscriber = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(SalesResult result) {
            LoaderRecyclerAdapter<GridViewHolder, BookManager> adapter = BasketSeriesFragment.this.adapter;
            if (adapter != null
                    && result.status == SalesResult.PaymentStatus.SUCCESSFUL) {
                if (bookSeries != null
                        && result.containsId(bookSeries.getId())) {
                    bookSeries.setSubscribed(true);
                    updateBottomBar();
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        BookManager book = adapter.getItem(i);
                        book.setPurchased(true);
                        book.refreshState(getActivity(), false);
                        adapter.isSelected(book);
                    }
                } else {
                    updateBottomBar();
                }
            }
        }
    };
}
