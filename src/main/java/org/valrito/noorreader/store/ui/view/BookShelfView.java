/*
 * A horizontally scrolling shelf whose one LinearLayout child holds the book views, which are
 * found by volume number in viewsByBookId. Book-state changes reach contextObserver, which skips
 * closed contexts and posts updateBookView to the UI thread. There the matching view's progress
 * frame, status icon level, title color and action icon are set from the context's state. The
 * observer is removed through bookManager when the view detaches. The view also takes SalesResult
 * events on the main thread: a successful payment marks the manager purchased and starts
 * downloading pendingSale, and the view leaves the EventBus after any result.
 */
package org.valrito.noorreader.store.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookContextObserver;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.content.SalesResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BookContext;
import unnamed.BookIdUtils;
import unnamed.BookManager;
import unnamed.DownloadManager;
import unnamed.LibraryViewUtils;

public class BookShelfView extends HorizontalScrollView {
    public static final int DEFAULT_INDEX = 0;
    /**
     * A HorizontalScrollView may hold only one direct child, so book views go into this layout
     * rather than into the scroll view itself.
     */
    public ViewGroup container;
    public BookManager bookManager;
    public BookManager.StoreItemDecorator pendingSale;
    /**
     * Maps the volume number from BookIdUtils.getVolumeNumber to the book's root view, whose tag
     * is its StoreItemDecorator; updateBookView reads both.
     */
    public HashMap<Integer, View> viewsByBookId;
    public int selectedIndex;
    public boolean isRtl;
    public Context context;
    public BookContextObserver contextObserver = new BookContextObserver() {
        @Override
        public void onContextChanged(final BookContext bookContext, final Change change) {
            if (bookContext.isClosed())
                return;

            // The update is posted rather than run here, so the views are touched on the UI thread
            // whatever thread delivered the change.
            post(
                    new Runnable() {
                        @Override
                        public void run() {
                            updateBookView(bookContext);
                        }
                    }
            );
        }
    };

    public BookShelfView(Context context) {
        super(context);
        initView(context);
    }

    public BookShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        isRtl = LibraryViewUtils.isRtl(context);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        addView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        selectedIndex = DEFAULT_INDEX;
    }

    /**
     * Ignores a null context; otherwise the book's view must already be in viewsByBookId. The
     * first matching state wins, in the order downloaded, processing, downloading, then no error
     * or an error in IMPORT. A context with an error in any other state matches none, so only the
     * shared steps before the branches run.
     */
    public final void updateBookView(BookContext bookContext) {
        if (bookContext == null)
            return;
        int bookId = BookIdUtils.getVolumeNumber(bookContext.key);
        ViewGroup book = (ViewGroup) viewsByBookId.get(bookId);
        // The tag supplies the format used to build the download key below.
        BookManager.StoreItemDecorator tag = (BookManager.StoreItemDecorator) book.getTag();

        ViewGroup progressFrame = book.findViewById(R.id.progressFrame);
        // The spinning bar inside the frame is hidden on every update; the branches below only
        // toggle the frame itself.
        progressFrame.findViewById(R.id.progressBar).setVisibility(GONE);
        ImageView progressIcon = book.findViewById(R.id.statusIcon);
        ImageView bookAction = book.findViewById(R.id.bookAction);

        bookAction.setColorFilter(ContextCompat.getColor(context, R.color.primary_dark), PorterDuff.Mode.SRC_ATOP);

        // Update the progress and color of book title text.
        if (bookContext.isDownloaded()) {
            progressFrame.setVisibility(GONE);
            // 10000 is the top of Android's drawable level range, so the status icon shows its
            // complete state.
            progressIcon.setImageLevel(10000);
            ((TextView) book.findViewById(R.id.bookTitle))
                    .setTextColor(ContextCompat.getColor(context, R.color.content_text_color));
            bookAction.setVisibility(INVISIBLE);
        } else if (bookContext.isProcessing()) {
            progressFrame.setVisibility(VISIBLE);
            bookAction.setVisibility(INVISIBLE);
        } else if (bookContext.isDownloading()) {
            // Show downloading progress bar
            progressFrame.setVisibility(GONE);

            if (bookContext.isWaitingFor(BookStateType.DOWNLOAD)) {
                progressIcon.setImageLevel(1);
                // While queued for download, the action shows the indeterminate drawable taken
                // from a throwaway ProgressBar.
                bookAction.setImageDrawable(
                        new ProgressBar(context).getIndeterminateDrawable());
            } else {
                // The download progress is multiplied by 100 to set the drawable level, so a
                // progress of 45 becomes level 4500.
                progressIcon.setImageLevel(
                        100 * DownloadManager.getInstance().getProgress(
                                bookContext.getDownloadKey(tag.getFormat())
                        )
                );
                bookAction.setImageResource(R.drawable.ic_delete);
            }
        } else if (!bookContext.hasError() || bookContext.hasErrorIn(BookStateType.IMPORT)) {
            progressFrame.setVisibility(GONE);
            bookAction.setVisibility(VISIBLE);
            bookAction.setImageResource(R.drawable.ic_download);
            progressIcon.setImageLevel(1);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // bookManager may never have been set, hence the check; removing the observer stops
        // further change callbacks for this view.
        if (bookManager != null)
            bookManager.removeObserver(contextObserver);
    }

    /**
     * Delivered on the main thread, so the book service and the download can be reached directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SalesResult result) {
        if (result.status == SalesResult.PaymentStatus.SUCCESSFUL) {
            bookManager.setPurchased(true);
            if (pendingSale != null) {
                BookContext bookContext = ReaderApp.getBookService()
                        .getBookContext(pendingSale.getDocId());
                // The license is copied onto the context before download is called, so the
                // download starts with it.
                bookContext.license = bookManager.getLicense();
                bookContext.download(pendingSale.getFormat());
            }
        }
        // Unregisters after any result, successful or not, so each registration handles a single
        // SalesResult.
        EventBus.getDefault().unregister(this);
    }

}
