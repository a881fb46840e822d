/*
 * Shows one store book as a fragment: its cover, its title with the volume count, author, series,
 * a price or library status, a shelf with one view per volume, up to three action buttons, a
 * download progress bar and the first page of reader comments. bindItem fills the views from a
 * BookManager and registers observers on it. updateState then picks each button's label and id
 * from purchase, library, subscription and download state, and the single click listener
 * dispatches on whatever id a button carries at that moment. Updates arrive from the book
 * observer, which hops to the UI thread, and from an EventBus listener for subscription, wish
 * list, series and sales events. onCreateView must run before bindItem, because bindItem and
 * updateState use the views it finds.
 */
package org.valrito.noorreader.store.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.artifex.mupdfdemo.SampleMuPDFActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;

import org.valrito.account.INoorAccount;
import org.valrito.android.text.LayoutUtils;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.app.ServerSetting;
import org.valrito.noorreader.bookserivce.BookContextObserver;
import org.valrito.noorreader.bookserivce.BookState;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.content.EventChange;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.sampleviewer.SamplePageViewActivity;
import org.valrito.noorreader.sampleviewer.SampleScrollViewActivity;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.loader.WishingListActionTask;
import org.valrito.noorreader.store.model.Comment;
import org.valrito.noorreader.store.ui.SeriesActivity;
import org.valrito.noorreader.util.ButtonStyle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.ApiResponse;
import unnamed.BackgroundTask;
import unnamed.BaseSeries;
import unnamed.BookComments;
import unnamed.BookContext;
import unnamed.BookIdUtils;
import unnamed.BookManager;
import unnamed.BookOpener;
import unnamed.CommentDialog;
import unnamed.CommentViewHolder;
import unnamed.DefaultLoaderAdapter;
import unnamed.DownloadProgress;
import unnamed.ItemProgress;
import unnamed.LibraryViewUtils;
import unnamed.MessageBuilder;
import unnamed.StoreBookAction;
import unnamed.PersianTextUtils;
import unnamed.ViewUtils;
import unnamed.VolumeClickListener;

public class StoreItemPlanarView extends Fragment {
    /**
     * Built once in the static block and shared by every instance of the fragment.
     */
    public static final DisplayImageOptions coverOptions;
    /**
     * Null until bindItem is first called with a non-null item, and replaced on each later bind.
     */
    public BookManager storeItem;
    /**
     * When true, the status label shows no price, and the secondary button offers reading in the
     * subscription or subscribing instead of buying or downloading.
     */
    public Boolean subscriptionOnly = false;
    public ViewGroup rootView;
    public ImageView coverView;
    public TextView titleView;
    public TextView authorView;
    public TextView seriesView;
    public TextView statusView;
    public ImageView badgeView;
    public ImageView pdfIcon;
    /**
     * Shown, together with shelfContainer, only when the item has more than one volume.
     */
    public BookShelfView bookShelf;
    public View shelfContainer;
    /**
     * updateState rewrites the ids of the primary and secondary buttons, so clickListener sees an
     * action id such as R.id.open or R.id.buy rather than the layout id. The tertiary button keeps
     * R.id.buttonTertiary.
     */
    public Button primaryButton;
    public Button secondaryButton;
    public Button tertiaryButton;
    public TextView progressLabel;
    public ProgressBar progressBar;
    public CommentHeaderLayout commentHeader;
    public RecyclerView commentList;
    /**
     * Reset and refilled by loadComments each time a comment page loads.
     */
    public DefaultLoaderAdapter<CommentViewHolder, Comment> commentAdapter;

    static {
        // the same cover placeholder drawable for all three image states
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.cover_placeholder);
        builder.showImageForEmptyUri(R.drawable.cover_placeholder);
        builder.showImageOnFail(R.drawable.cover_placeholder);
        // Caching on disk and in memory lets a cover URL that was shown before be displayed again
        // without another fetch.
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        coverOptions = builder.build();
    }

    /**
     * A separate listener object, so the bus sees only these handlers. Each handler runs on the
     * main thread, so it can touch views directly.
     */
    public Object eventBusListener = new Object() {
        @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
        public void onEvent(Subscription.StatusChange event) {
            // A subscription change can flip isMokhatab and the choice between
            // read_in_subscription and subscribe, so the buttons are rebuilt.
            updateState(BookContextObserver.Change.STATE_CHANGE);
        }

        @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
        public void onEvent(StoreService.BooksEvent event) {
            // Wish list membership follows the event (the wish list action's): ADD sets it to
            // true, and any other change sets it to false.
            if (event.books.equals(storeItem)) {
                storeItem.setInWishList(event.change == EventChange.ADD);
                // The refresh swaps the tertiary label between wishlist_add and wishlist_remove.
                updateState(BookContextObserver.Change.STATE_CHANGE);
            }
        }

        @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
        public void onEvent(LibraryDataProvider.SeriesChangeEvent event) {
            // The series event counts only when its id matches this item's id.
            if (event.series.getId().equals(storeItem.getId()))
                updateState(BookContextObserver.Change.STATE_CHANGE);
        }

        @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
        public void onEvent(SalesResult result) {
            // Only a successful payment whose ids include this item's product id counts. The item
            // is marked purchased, its status label is refreshed, and it is then opened straight
            // away.
            if (result.status == SalesResult.PaymentStatus.SUCCESSFUL && result.containsId(storeItem.getProductId())) {
                storeItem.setPurchased(true);
                updateActionLabel();
                // The cast needs the fragment to be hosted in an Activity.
                storeItem.open((Activity)getContext(), false);
            }
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the id the clicked view has now, which for the primary and secondary
            // buttons is whatever updateState last set.
            switch (v.getId()) {
                case R.id.buy:
                    openItem(StoreItemPlanarView.this, false);
                    break;
                case R.id.read_in_subscription:
                    openItem(StoreItemPlanarView.this, true);
                    break;
                case R.id.download_purchased:
                case R.id.download:
                    // An item that is in the library and in the subscription but not purchased is
                    // opened with poster set to true, the same path as read_in_subscription. Any
                    // other item is opened with false.
                    if (storeItem.isInLibrary() && storeItem.isInSubscription() && !storeItem.isPurchased())
                        openItem(StoreItemPlanarView.this, true);
                    else {
                        openItem(StoreItemPlanarView.this, false);
                    }
                    break;
                case R.id.details:
                    new StoreBookAction(storeItem.getId()).perform(getContext());
                    break;
                case R.id.buttonTertiary:
                    // Asks for the opposite of the current wish list membership. The flag itself
                    // changes only when the matching BooksEvent arrives.
                    new WishingListActionTask(storeItem, storeItem.inWishList ? WishingListActionTask.Action.REMOVE_FROM_WISHING_LIST
                            : WishingListActionTask.Action.ADD_TO_WISING_LIST).execute();
                    break;
                case R.id.sample: {
                    // The sample always comes from the main volume, even for a multi-volume item.
                    BookManager.StoreItemDecorator tag = storeItem.getMainVolume();
                    // ordinals 0 and 2 use the built-in sample viewers, 1 and 3 the MuPDF one
                    switch (tag.getFormat().ordinal()) {
                        case 0:
                        case 2: {
                            Context context = getContext();
                            // A CONTINUOUS page view type picks the scrolling sample viewer, and
                            // any other type picks the paged one. Only the doc id is passed.
                            context.startActivity(new Intent(context, (Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS) ? SampleScrollViewActivity.class : SamplePageViewActivity.class).putExtra("doc_id", tag.getDocId()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            break;
                        }
                        case 1:
                        case 3:
                            Context context = getContext();
                            // Unlike the other viewers, the MuPDF sample viewer also gets the book
                            // title.
                            context.startActivity(new Intent(context, SampleMuPDFActivity.class).putExtra("doc_id", tag.getDocId()).putExtra("doc_title", storeItem.getTitle()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            break;
                    }
                    break;
                }
                case R.id.open:
                    BookOpener.open(getContext(), storeItem.getId(), null);
                    break;
                case R.id.subscribe:
                    Subscription.getInstance().showPlans(getContext());
                    break;
                case R.id.cancel_download:
                    // Attaches volume info to each volume's context and resets the state of any
                    // volume that is busy. An exception on one volume is caught, so the remaining
                    // volumes are still reset.
                    BookManager targetItem = storeItem;
                    for (BookManager.StoreItemDecorator tag: targetItem.getVolumes())
                        try {
                            BookContext bc = ReaderApp.getBookService().getBookContext(tag.getDocId());
                            bc.volumeInfo = targetItem.getVolumeInfo(tag.getDocId());
                            if (bc.isBusy())
                                bc.state.reset();
                        } catch (Exception e) {
                            tag.getDocId();
                        }
                    break;
                case R.id.author:
                    // The author is opened through LibraryViewUtils.openSeries.
                    LibraryViewUtils.openSeries(getContext(), storeItem.getAuthor());
                    break;
                case R.id.series:
                    Context mContext = getContext();
                    BaseSeries series = storeItem.getSeries();
                    // With no series the click does nothing.
                    if (series == null)
                        break;

                    // Opens the series screen as a PUBLISHER listing. The in_subscription extra
                    // comes from a theme attribute of the context, not from the item.
                    mContext.startActivity(new Intent(mContext, SeriesActivity.class)
                            .putExtra("title", series.getTitle())
                            .putExtra("category", SeriesActivity.SeriesMaster.PUBLISHER)
                            .putExtra("master_id", series.getId())
                            .putExtra("in_subscription", LibraryViewUtils.getBooleanThemeAttr(mContext)));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the bound item, passing poster through unchanged. The subscription paths pass true and
     * buy or download pass false. It does nothing before an item is bound.
     */
    public static void openItem(StoreItemPlanarView t, boolean poster) {
        if (t.storeItem != null)
            t.storeItem.open((Activity) t.getContext(), poster);
    }

    /**
     * Book contexts may report from another thread, so the work is posted to the UI thread.
     */
    public BookContextObserver bookObserver = new BookContextObserver() {
        @Override
        public void onContextChanged(final BookContext bookContext, final Change contextChange) {
            // Ignores changes before any item is bound and changes from a detached context.
            if (storeItem == null)
                return;
            if (bookContext.isDetached())
                return;

            // getActivity must be non-null here, so a change must not arrive while the fragment is
            // detached.
            StoreItemPlanarView.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Refreshes first, then checks for a finished import. Any exception is
                        // swallowed, so a failing refresh never stops the observer.
                        updateState(contextChange);

                        BookState state = bookContext.state;
                        // When an import finishes (a STATE_CHANGE whose state is IMPORT with
                        // status COMPLETE), the book is opened automatically.
                        if (state != null && contextChange == Change.STATE_CHANGE && state.getType() == BookStateType.IMPORT && state.status == BookState.Status.COMPLETE) {
                            BookOpener.open(StoreItemPlanarView.this.getContext(), storeItem.getId(), null);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    public void bindItem(BookManager target) {
        // A null target is ignored, so the previous binding and its observers stay in place.
        if (target == null)
            return;

        if (this.storeItem != null) {
            // Detaches bookObserver from the old item first, so the old item's changes no longer
            // drive this view.
            this.storeItem.removeObserver(bookObserver);
        }

        // The root starts GONE in onCreateView, so the first bind is what reveals the fragment.
        rootView.setVisibility(View.VISIBLE);
        storeItem = target;


        String id = target.getId();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            coverView.setTransitionName(id);
        String url = StoreService.getInstance().getBookImageUrl(id);
        // The image URL from the store is resolved through ServerSetting before loading.
        ImageLoader.getInstance().displayImage(ServerSetting.resolve(url), coverView, coverOptions);

        StringBuilder sb = new StringBuilder();
        sb.append(target.getTitle());
        // The suffix is added only for more than one volume. For example, "Title" with 3 volumes
        // becomes "Title - 3 " followed by the volume string, and a single volume leaves the title
        // unchanged.
        sb.append((target.getVolumeCount() > 1) ?
                MessageBuilder.newBuilderOf(" - ").append(target.getVolumeCount()).append(" ").append(getContext().getString(R.string.volume)).toString() : "");

        String text = sb.toString();
        // A PBK item shows pdfIcon when the layout has one. Without the icon, "(pdf)" is appended
        // to the title text instead.
        if (target.getFormat() == DocFormat.PBK) {
            if (pdfIcon != null)
                pdfIcon.setVisibility(View.VISIBLE);
            else
                text = MessageBuilder.concat(text, "(pdf)");
        } else {
            if (pdfIcon != null)
                pdfIcon.setVisibility(View.INVISIBLE);
        }

        String seriesName = "";
        // The series text is the series label string, a space, then the series title. It stays
        // empty when there is no series.
        if (target.getSeries() != null)
            seriesName = PersianTextUtils.localize(getContext().getString(
                    R.string.series_label) + ' ' + target.getSeries().getTitle(), -1);

        String authorName = "";
        if (target.getAuthor() != null)
            authorName = PersianTextUtils.localize(target.getAuthor().getTitle(), -1);

        ViewUtils.setTextOrHide(titleView, PersianTextUtils.localize(text, -1), 4);
        ViewUtils.setTextOrHide(authorView, authorName, 4);
        ViewUtils.setTextOrHide(seriesView, seriesName, 4);

        // The status label is set before the shelf and buttons, and it is not touched by
        // updateState.
        updateActionLabel();
        if (badgeView != null) {
            badgeView.setVisibility(target.hasBadge() ? View.VISIBLE : View.INVISIBLE);
        }

        // one view per volume on the shelf, keyed by volume number
        BookShelfView shelf = this.bookShelf;
        // selectedIndex starts at 0 and serves as the insertion position while volumes are added,
        // ending equal to the number of volumes added.
        shelf.bookManager = target;
        shelf.selectedIndex = 0;
        // Drops the previous item's volume views before the new ones are added.
        shelf.container.removeAllViews();
        if (shelf.bookManager != null) {
            if (shelf.viewsByBookId == null) {
                shelf.viewsByBookId = new LinkedHashMap<>();
            }
            // The map is keyed by volume number. Two volumes with the same number would leave one
            // map entry, while both views stay in the container.
            shelf.viewsByBookId.clear();
            for (BookManager.StoreItemDecorator volume : shelf.bookManager.getVolumes()) {
                BookContext volumeContext = ReaderApp.getBookService().getBookContext(volume.getDocId());
                // Volume info is set on the shared book context before the view and its click
                // listener use it.
                volumeContext.volumeInfo = shelf.bookManager.getVolumeInfo(volume.getDocId());
                View volumeView = LayoutInflater.from(shelf.context).inflate(R.layout.shelf_volume_item, shelf.container, false);
                volumeView.setTag(volume);
                int volumeNumber = BookIdUtils.getVolumeNumber(volume.getDocId());
                TextView volumeLabel = (TextView) volumeView.findViewById(R.id.volume_label);
                volumeLabel.setTypeface(Font.REGULAR.getTypeface());
                volumeLabel.setText(shelf.context.getString(R.string.volume) + " " + PersianTextUtils.localize(String.valueOf(volumeNumber), -1));
                volumeView.setOnClickListener(new VolumeClickListener(shelf, volumeContext, volume));
                // Inserting at the running index keeps the views in the order getVolumes returns,
                // at positions 0, 1, 2 and so on.
                shelf.container.addView(volumeView, shelf.selectedIndex);
                shelf.viewsByBookId.put(volumeNumber, volumeView);
                // Gives each new volume view its starting state from the volume's context.
                shelf.updateBookView(volumeContext);
                shelf.selectedIndex++;
            }
        }
        // The shelf observer and bookObserver are both added here, but only bookObserver is
        // removed on rebind and in onPause.
        target.addObserver(shelf.contextObserver);
        // For example, a single-volume item hides both the shelf and its container, while a
        // two-volume item shows both.
        this.bookShelf.setVisibility(target.getVolumeCount() > 1 ? View.VISIBLE : View.GONE);
        shelfContainer.setVisibility(target.getVolumeCount() > 1 ? View.VISIBLE : View.GONE);
        target.addObserver(bookObserver);

        // Hides every button and the progress views, so updateState starts from nothing visible
        // and shows only what the item's state calls for.
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
        tertiaryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
        if (progressLabel != null) {
            progressLabel.setVisibility(View.INVISIBLE);
        }

        // A full STATE_CHANGE refresh builds the buttons. Comments then load in the background.
        updateState(BookContextObserver.Change.STATE_CHANGE);
        loadComments();
    }

    /**
     * Lists the first page of the book's comments under the summary of their ratings, which shows
     * once a comment has a rating.
     */
    public void loadComments() {
        // The id is captured on the calling thread, so the request uses the item bound when
        // loading began.
        final String bookId = storeItem.getId();
        new BackgroundTask<Void, Void, ApiResponse<BookComments>>() {
            @Override
            public ApiResponse<BookComments> doInBackground(Void... params) {
                StoreService service = StoreService.getInstance();
                StoreService.QueryParams query = MessageBuilder.beginStoreAction(service, service);
                query.params.put("BookID", bookId);
                // Always requests the first page: starting at 1, with 20 comments.
                query.params.put("StartNumber", 1);
                query.params.put("PageSize", 20);
                // Runs off the main thread. The result is handled in onPostExecute.
                return service.executeResult(service.bookApi.getComments(query.params));
            }

            @Override
            public void onPostExecute(ApiResponse<BookComments> result) {
                // On an error the header and list keep whatever they showed before.
                if (result.hasError())
                    return;
                // For example, a total count of 0 hides the header and skips setData, while a
                // count of 5 shows the header with those stats.
                boolean rated = result.getData().stats.getTotalCount() > 0;
                commentHeader.setVisibility(rated ? View.VISIBLE : View.GONE);
                if (rated)
                    commentHeader.setData(result.getData().stats);
                // Resetting first makes the new page replace the old list instead of being added
                // to it.
                commentAdapter.reset();
                commentAdapter.onDataLoaded(result.getData().items);
            }
        }.execute();
    }

    /**
     * Opens the comment dialog for a new comment on the book, once the visitor is signed in; the
     * list is loaded again with the saved comment.
     */
    public void writeComment() {
        // Returns without a dialog when requireLogin reports false.
        if (!INoorAccount.getInstance().requireLogin(getContext()))
            return;
        CommentDialog dialog = new CommentDialog(getContext());
        dialog.type = CommentDialog.TYPE_NEW;
        dialog.bookId = storeItem.getId();
        // After a save, the first page is reloaded from the server rather than the new comment
        // being inserted locally.
        dialog.listener = (tag, comment) -> loadComments();
        dialog.show();
    }

    /**
     * Has two parts. The progress views are updated for every change, while the buttons are
     * rebuilt only for STATE_CHANGE.
     */
    public final void updateState(BookContextObserver.Change change) {
        if (storeItem != null) {
            ItemProgress progress = storeItem.getProgress();
            // A pending item with progress status 0 shows an indeterminate bar and no label.
            if (progress.status == 0 && storeItem.isPending()) {
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);
                if (progressLabel != null) {
                    progressLabel.setVisibility(View.INVISIBLE);
                }
            } else if (((DownloadProgress) progress).active) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(false);
                progressBar.setProgress(progress.getPercent());
                if (progressLabel != null) {
                    progressLabel.setVisibility(View.VISIBLE);
                    String msg = getContext().getString(R.string.download_progress);
                    ViewUtils.setTextOrHide(progressLabel, MessageBuilder.newBuilderOf("").append(PersianTextUtils.localizeNumbers(Integer.toString(progress.getPercent()) + msg, Configuration.getInstance().getLanguage())).toString(), 4);
                }
            } else {
                // With nothing pending or active, both progress views are hidden.
                if (progressBar != null)
                    progressBar.setVisibility(View.INVISIBLE);
                if (progressLabel != null)
                    progressLabel.setVisibility(View.INVISIBLE);
            }

            // Changes other than STATE_CHANGE stop here, so frequent progress updates do not
            // rebuild the buttons.
            if (change != BookContextObserver.Change.STATE_CHANGE) {
                return;
            }

            final boolean archivedItem = this.storeItem.isPurchased();
            // True only for an item in the library that is purchased, or that is in the
            // subscription while the user is subscribed. For example, an item in the library and
            // the subscription, not purchased, with no active subscription gives false and gets
            // the sample and buy layout.
            final boolean isMokhatab =
                    (this.storeItem.isInLibrary() &&
                            ((archivedItem) ||
                             (this.storeItem.isInSubscription() && Subscription.getInstance().isSubscribed())));

            // Counts volumes whose context is busy or in the DOWNLOAD state. A volume whose
            // context throws is skipped.
            int downloadCount = 0;
            for (BookManager.StoreItemDecorator tag: storeItem.getVolumes())
                try {
                    BookContext bc = ReaderApp.getBookService().getBookContext(tag.getDocId());
                    if (bc.isBusy() || bc.isInState(BookStateType.DOWNLOAD))
                        downloadCount ++;
                } catch (Exception e) {}

            final boolean hasDownloads = (downloadCount > 0);
            final boolean isSubscribed = Subscription.getInstance().isSubscribed();

            // An openable item gets an accent Open button. A built-in item shows nothing else.
            if (isMokhatab) {
                primaryButton.setId(R.id.open);
                primaryButton.setText(R.string.open);
                primaryButton.setVisibility(View.VISIBLE);
                ButtonStyle.ACCENT.setStyle(primaryButton);

                // The secondary button is styled normally here because in this branch it offers
                // only download or cancel.
                ButtonStyle.NORMAL.setStyle(secondaryButton);
                if (this.storeItem.isBuiltIn()) {
                    this.secondaryButton.setVisibility(View.GONE);
                    this.tertiaryButton.setVisibility(View.GONE);
                } else {
                    this.secondaryButton.setVisibility(View.VISIBLE);
                    // While any volume is downloading, the secondary button becomes the cancel
                    // action (R.id.cancel_download), and the click handler resets each busy volume's state.
                    if (hasDownloads) {
                        secondaryButton.setText(R.string.cancel_download) ;
                        secondaryButton.setId(R.id.cancel_download);
                        ButtonStyle.NORMAL.setStyle(secondaryButton);
                    } else {
                        secondaryButton.setText(R.string.download);
                        secondaryButton.setId(R.id.download);
                    }
                }
            } else {
                // Any other item gets a Sample button as the primary action.
                primaryButton.setId(R.id.sample);
                primaryButton.setText(R.string.sample);
                primaryButton.setVisibility(View.VISIBLE);

                secondaryButton.setVisibility(View.VISIBLE);

                // While downloads run, the wish list button is hidden and the secondary button
                // cancels them.
                if (hasDownloads) {
                    secondaryButton.setText(R.string.cancel_download);
                    secondaryButton.setId(R.id.cancel_download);
                    ButtonStyle.NORMAL.setStyle(secondaryButton);
                    tertiaryButton.setVisibility(View.GONE);
                } else {
                    // the wish list action that fits the book, hidden again below for a bought book
                    tertiaryButton.setText(storeItem.inWishList ? R.string.wishlist_remove : R.string.wishlist_add);
                    tertiaryButton.setVisibility(View.VISIBLE);
                    // In subscription-only mode the secondary button reads in the subscription for
                    // a subscriber and opens the plans otherwise.
                    if (subscriptionOnly) {
                        if (isSubscribed) {
                            secondaryButton.setText(R.string.read_in_subscription);
                            secondaryButton.setId(R.id.read_in_subscription);
                        } else {
                            secondaryButton.setText(R.string.subscribe);
                            secondaryButton.setId(R.id.subscribe);
                        }
                    } else {
                        // Reaching here with a purchased item means it is not in the library
                        // (isMokhatab is false), so it offers to download the purchase and hides
                        // the wish list button.
                        if (archivedItem) {
                            secondaryButton.setText(R.string.download_purchased);
                            secondaryButton.setId(R.id.download_purchased);
                            this.tertiaryButton.setVisibility(View.GONE);
                        } else {
                            secondaryButton.setText(R.string.buy);
                            secondaryButton.setId(R.id.buy);
                        }
                    }
                    // In this branch the secondary button carries the main action, so it takes the
                    // accent style.
                    ButtonStyle.ACCENT.setStyle(secondaryButton);
                }
            }
        }
    }

    public final void updateActionLabel() {
        // The text is picked in order: in_library for a library item, empty in subscription-only
        // mode, then a free, hidden or shown price.
        CharSequence text = "";
        if (storeItem.isInLibrary()) {
            text = getContext().getString(R.string.in_library);
        } else {
            if (subscriptionOnly)
                text = "";
            else {
                // The free color is kept for the hidden-price label too. Only a price that is
                // shown gets the accent color. The color is set only in this branch, so other
                // branches keep the last color used.
                int color = R.color.price_free;
                // An item counts as free when isFree is true or its price is 0. For example, a
                // non-free item priced 0 still shows price_free.
                if ((!storeItem.isFree()) && storeItem.getPrice() != 0) {
                    if (storeItem.isPriceHidden()) {
                        text = getContext().getString(R.string.price_hidden);
                    } else {
                        text = storeItem.getPriceText(false, true);
                        color = R.color.accent;
                    }
                }
                else {
                    text = getContext().getString(R.string.price_free);
                }
                statusView.setTextColor(ContextCompat.getColor(getContext(), color));
            }
        }

        ViewUtils.setTextOrHide(statusView, text, 8);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated hidden and stays so until bindItem binds an item.
        this.rootView = (ViewGroup)inflater.inflate(R.layout.store_item_planar, container, false);
        this.rootView.setVisibility(View.GONE);

        this.coverView = (ImageView) this.rootView.findViewById(R.id.cover);

        this.titleView = (TextView)this.rootView.findViewById(R.id.title);
        this.authorView = (TextView)this.rootView.findViewById(R.id.author);
        // The author and series labels share clickListener and reach its R.id.author and
        // R.id.series cases through their own layout ids.
        this.authorView.setOnClickListener(clickListener);
        this.seriesView = (TextView)this.rootView.findViewById(R.id.series);
        this.seriesView.setOnClickListener(clickListener);
        this.statusView = (TextView)this.rootView.findViewById(R.id.status);
        this.badgeView = (ImageView)this.rootView.findViewById(R.id.badge);

        this.pdfIcon = (ImageView)this.rootView.findViewById(R.id.pdf_icon);
        this.bookShelf = (BookShelfView)this.rootView.findViewById(R.id.bookShelf);
        this.shelfContainer = this.rootView.findViewById(R.id.shelf_container);

        this.primaryButton = (Button)this.rootView.findViewById(R.id.buttonPrimary);
        this.secondaryButton = (Button)this.rootView.findViewById(R.id.buttonSecondary);
        this.tertiaryButton = (Button)this.rootView.findViewById(R.id.buttonTertiary);

        this.primaryButton.setOnClickListener(clickListener);
        this.secondaryButton.setOnClickListener(clickListener);
        this.tertiaryButton.setOnClickListener(clickListener);

        this.progressLabel = (TextView) this.rootView.findViewById(R.id.progress_label);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progress_bar);
        this.commentHeader = (CommentHeaderLayout) this.rootView.findViewById(R.id.comment_header);
        this.commentList = (RecyclerView) this.rootView.findViewById(R.id.comment_list);
        this.commentAdapter = new DefaultLoaderAdapter<>(getContext());
        // Each comment row is inflated from store_comment_item into a CommentViewHolder.
        this.commentAdapter.viewFactory = (context, parent, viewType) ->
                new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.store_comment_item, parent, false));
        this.commentList.setLayoutManager(new LinearLayoutManager(getContext()));
        this.commentList.setAdapter(this.commentAdapter);
        // The write button goes through writeComment, which requires a login first.
        this.rootView.findViewById(R.id.comment_write).setOnClickListener(v -> writeComment());
        // In reversed alignment the text views are right-aligned.
        if (LayoutUtils.isAlignmentReversed()) {
            this.titleView.setGravity(Gravity.RIGHT);
            this.authorView.setGravity(Gravity.RIGHT);
            this.seriesView.setGravity(Gravity.RIGHT);
            this.statusView.setGravity(Gravity.RIGHT);
        }
        // The bus listener is registered here and unregistered in onDestroy, so these two calls
        // must stay paired.
        if (!EventBus.getDefault().isRegistered(this.eventBusListener))
            EventBus.getDefault().register(this.eventBusListener);

        // The returned root is the view that bindItem later makes visible.
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering here matches the registration in onCreateView, so events stop reaching a
        // destroyed fragment.
        EventBus.getDefault().unregister(this.eventBusListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume re-adds the item observer and refreshes, so state changes missed while it was
        // removed in onPause are picked up.
        if (this.storeItem != null)
            this.storeItem.addObserver(this.bookObserver);

        // updateState checks storeItem itself, so this refresh does nothing before the first bind.
        updateState(BookContextObserver.Change.STATE_CHANGE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only bookObserver is removed, so the EventBus listener keeps receiving events while the
        // fragment is paused.
        if (this.storeItem != null)
            this.storeItem.removeObserver(this.bookObserver);
    }
}
