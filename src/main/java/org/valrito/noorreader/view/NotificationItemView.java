/*
 * A row for a book's background task, with a status icon, a progress bar, status text and an
 * action button. updateState turns the book's ready, waiting, busy or failed state into progress
 * and button text and behaviour. bookObserver posts its work to the UI thread, refreshing only
 * progress and icon while the book is busy and running updateState otherwise. Changes are ignored
 * while indexing runs. The observer is removed on detach.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.bookserivce.BookContextObserver;
import org.valrito.noorreader.bookserivce.BookState;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.library.LibraryDataProvider;

import unnamed.BookContext;
import unnamed.LibraryDocument;
import unnamed.DownloadManager;
import unnamed.LastPositionSaver;
import unnamed.ViewUtils;

public class NotificationItemView extends RelativeLayout {

    public static final int DEFAULT_VALUE = 0;

    public BookContext book;

    public Animation fadeInAnimation;

    public Animation fadeOutAnimation;

    public Animation pulseAnimation;

    public ProgressBar progressBar;

    public TextView titleView;

    public TextView statusText;

    public ImageView statusIcon;

    public Button actionButton;

    public NotificationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * INDEX tasks keep fade_anim_index. For other types, ordinal 4 keeps it, 5 gives ic_done, 6
     * gives ic_error_red and any other gives 0. For example, a non-index state at ordinal 5 shows
     * ic_done. Reordering the status constants changes these icons.
     */
    public final int getStatusIcon(BookStateType type, BookState.Status status) {
        int icon = R.drawable.fade_anim_index;
        if (type != BookStateType.INDEX) {
            // Chosen by the position of the status within BookState.Status
            switch (status.ordinal()) {
                case 4:
                    break;
                case 5:
                    icon = R.drawable.ic_done;
                    break;
                case 6:
                    icon = R.drawable.ic_error_red;
                    break;
                default:
                    // 0 is not a valid Android resource id, so this case sets no specific icon.
                    icon = 0;
                    break;
            }
        }
        return icon;
    }

    public void setStatusVisible(boolean visible) {
        if (visible) {
            statusText.startAnimation(fadeInAnimation);
            ViewUtils.setTextOrHide(statusText, book.state.getErrorMessage(), View.GONE);
        } else {
            statusText.startAnimation(fadeOutAnimation);
            ViewUtils.setTextOrHide(statusText, null, View.GONE);
        }
    }

    /**
     * The checks run in order (ready, waiting, busy, failed), and the first match wins; if none
     * match, the button and progress bar keep their earlier settings. book must be set first.
     */
    public final void updateState() {
        BookState state = book.state;

        statusIcon.clearAnimation();

        // Icon errors are swallowed so the rest of the update still runs.
        try {
            int statusIconRes = getStatusIcon(state.getType(), state.status);
            ViewUtils.setImage(statusIcon, statusIconRes, R.drawable.fade_anim_back);
        } catch (Exception ignored) {
        }

        setStatusVisible(false);
        if (book.isReady()) {
            this.progressBar.setVisibility(View.INVISIBLE);
            this.progressBar.setIndeterminate(false);
            this.actionButton.setText(R.string.read);
            this.actionButton.setEnabled(true);
            this.actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the library document by book id and restores its last saved
                    // position; any failure is ignored.
                    try {
                        LibraryDocument document =
                                LibraryDataProvider.getInstance().getDocument(book.id);
                        new LastPositionSaver(document.getDocId()).restore(getContext());
                    } catch (Exception ignored) {
                    }
                }
            });
        } else if (book.isWaiting()) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.setIndeterminate(false);
            this.actionButton.setText(R.string.frontpage);
            // The button is disabled, so a listener left over from an earlier state cannot fire.
            this.actionButton.setEnabled(false);
        } else if (book.isBusy()) {
            this.actionButton.setText(R.string.frontpage);
            this.actionButton.setEnabled(true);
            this.actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the task and disables the button until a later state change refreshes
                    // the row.
                    book.state.reset();
                    actionButton.setText(R.string.notificationtitle_indexing);
                    actionButton.setEnabled(false);
                }
            });
            this.progressBar.setVisibility(View.VISIBLE);
            // Downloads show an indeterminate bar; other busy tasks show the DownloadManager
            // progress for the book's source key.
            if (book.isInState(BookStateType.DOWNLOAD)) {
                this.progressBar.setIndeterminate(true);
            } else {
                this.progressBar.setIndeterminate(false);
            }
            int progress = DownloadManager.getInstance().getProgress(book.getDownloadKey(book.getSource()));
            this.progressBar.setProgress(progress);
        } else if (book.hasFailed(BookStateType.DOWNLOAD) || book.hasFailed(BookStateType.IMPORT)) {
            this.progressBar.setVisibility(View.INVISIBLE);
            this.actionButton.setText(R.string.relaunch);
            this.actionButton.setEnabled(true);
            this.actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled first to block repeated clicks. A failed import is re-imported from
                    // its source, and any other failure restarts the state; updateState then shows
                    // the result right away.
                    actionButton.setEnabled(false);
                    if (book.state != null) {
                        if (book.hasFailed(BookStateType.IMPORT)) {
                            book.importFrom(book.getSource());
                        } else {
                            book.state.start();
                        }
                    }
                    updateState();
                }
            });
        }
    }

    /**
     * View updates are posted so they run on the UI thread whatever thread calls this.
     */
    public BookContextObserver bookObserver = new BookContextObserver() {
        @Override
        public void onContextChanged(final BookContext book, Change change) {
            if (book == null) return;

            boolean indexing = false;
            // The type and running flag are read together while holding the book's monitor.
            synchronized (book) {
                indexing = book.state != null && book.state.getType() == BookStateType.INDEX &&
                        book.state.isRunning();
            }

            if (indexing) {
                return;
            }

            // While busy, only progress and the icon change, so the button and its listener are
            // left alone.
            if (book.isBusy()) {
                post(new Runnable() {
                    public void run() {
                        int progress = DownloadManager.getInstance().getProgress(book.getDownloadKey(book.getSource()));
                        if (book.isInState(BookStateType.DOWNLOAD)) {
                            progressBar.setIndeterminate(true);
                        } else {
                            progressBar.setIndeterminate(false);
                            progressBar.setProgress(progress);
                        }
                        // Change status icon
                        int statusIconRes =
                                getStatusIcon(book.state.getType(), book.state.status);
                        ViewUtils.setImage(statusIcon, statusIconRes, R.drawable.fade_anim_front);
                        // Starts the pulse only when none is running, so each progress update does
                        // not restart it.
                        if (statusIcon.getAnimation() == null) {
                            statusIcon.startAnimation(pulseAnimation);
                        }
                    }
                });
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A full refresh, which also clears the pulse through clearAnimation.
                        updateState();
                    }
                });
            }
        }
    };

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (book != null) {
            book.removeObserver(bookObserver);
        }
    }

    @Override
    public void onFinishInflate() {
        // Child views and animations only exist after this, so no update method may run before
        // inflation.
        super.onFinishInflate();
        statusIcon = this.findViewById(R.id.notificationitem_status_icon);
        titleView = this.findViewById(R.id.notificationitem_title);
        statusText = this.findViewById(R.id.notificationitem_status_text);
        actionButton = this.findViewById(R.id.notificationitem_action_button);
        progressBar = this.findViewById(R.id.notificationitem_progress_bar);

        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.stat_view_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.stat_view_fade_out);
        pulseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
    }
}
