/*
 * A row for one book in an indexing status list: a title, status text that fades in and out, and a
 * retry button tinted blue. setData stores the book and clears the status. setStatusVisible(true)
 * then shows the error message from that book's state. The retry listener is attached whenever
 * both it and the button exist.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.valrito.noorreader.R;

import unnamed.BookContext;
import unnamed.StringUtils;
import unnamed.ViewUtils;

public class IndexingStatusItemView extends RelativeLayout {

    public Animation fadeInAnimation;

    public Animation fadeOutAnimation;

    public TextView titleView;

    public TextView statusView;

    public OnClickListener retryListener;

    public ImageView retryButton;

    public BookContext book;

    public IndexingStatusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The animations are loaded in onFinishInflate, and passing true reads book.state, so
     * inflation and setData with a non-null book must come first.
     */
    public void setStatusVisible(boolean visible) {
        if (visible) {
            statusView.startAnimation(fadeInAnimation);
            ViewUtils.setTextOrHide(statusView, book.state.getErrorMessage(), View.GONE);
        } else {
            statusView.startAnimation(fadeOutAnimation);
            ViewUtils.setTextOrHide(statusView, null, View.GONE);
        }
    }

    public View getRetryButton() {
        return retryButton;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.titleView = this.findViewById(R.id.indexing_status_dialog_item_title);
        this.statusView = this.findViewById(R.id.indexing_status_dialog_item_status);
        this.retryButton = this.findViewById(R.id.indexing_status_dialog_item_retry);

        this.retryButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.blue));
        // Attaches a listener that was set before inflation.
        if (this.retryListener != null) {
            retryButton.setOnClickListener(retryListener);
        }

        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.stat_view_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.stat_view_fade_out);
    }

    public void setData(BookContext book) {
        this.book = book;
        // A null book keeps the previous title, but the status is still cleared.
        if (book != null) {
            ViewUtils.setTextOrHide(titleView, StringUtils.formatForDisplay(book.title, -1), View.VISIBLE);
        }
        ViewUtils.setTextOrHide(statusView, null, View.GONE);
    }

    public void setOnRetryClickListener(OnClickListener retryListener) {
        this.retryListener = retryListener;
        // A null listener does not remove one already attached.
        if (this.retryListener != null && retryButton != null) {
            retryButton.setOnClickListener(retryListener);
        }
    }
}
