/*
 * The constructor builds the progress and error panels in code and adds them hidden, so a new
 * frame shows only whatever content it holds. All switching goes through showOnly, which makes one
 * of the three visible and raises it to the top of the drawing order. The content is either
 * inflated and placed at index 0, beneath both panels, or found by id the first time it is asked
 * for. That lookup result is then cached in contentView.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.valrito.noorreader.R;

/**
 * A frame that shows one of three things over its content: a progress spinner with a message while
 * loading, an error message (with a retry button when retrying helps), or the content itself. The
 * content is a layout given to setContentView, or a view inside the frame named by
 * setContentViewId.
 */
public class LoadingMaster extends FrameLayout {
    public final LinearLayout progressLayout;
    public final TextView loadingText;
    public final LinearLayout errorLayout;
    public final TextView errorText;
    public final Button retryButton;
    /**
     * Cached content; null until it is inflated or first found through contentViewId.
     */
    public View contentView;
    /**
     * Zero means no id was set, and getContentView then has nothing to look up.
     */
    public int contentViewId;

    public LoadingMaster(Context context) {
        this(context, null);
    }

    public LoadingMaster(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressLayout = new LinearLayout(context);
        progressLayout.setOrientation(LinearLayout.VERTICAL);
        progressLayout.setGravity(Gravity.CENTER);
        progressLayout.addView(new ProgressBar(context));
        loadingText = new TextView(context);
        loadingText.setGravity(Gravity.CENTER);
        progressLayout.addView(loadingText);
        progressLayout.setVisibility(GONE);
        // Both panels are added in the constructor, so content added later sits below them.
        addView(progressLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        errorLayout = new LinearLayout(context);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);
        errorText = new TextView(context);
        errorText.setGravity(Gravity.CENTER);
        errorLayout.addView(errorText);
        retryButton = new Button(context);
        retryButton.setText(R.string.retry);
        errorLayout.addView(retryButton);
        errorLayout.setVisibility(GONE);
        addView(errorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates layoutRes as the content. */
    public void setContentView(int layoutRes) {
        // Only one inflated content view is kept; an earlier one is removed from the frame first.
        if (contentView != null) {
            removeView(contentView);
        }
        // attachToRoot is false, so the inflater only applies this frame's layout params; the view
        // is then added by hand at index 0, beneath both panels.
        contentView = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(contentView, 0);
    }

    /** Takes the view with this id, inside the frame, as the content. */
    public void setContentViewId(int id) {
        // Clearing the cache makes the next getContentView look up the new id.
        contentViewId = id;
        contentView = null;
    }

    public View getContentView() {
        // The lookup waits until first use, when the frame's children exist, and caches what it
        // finds; if findViewById returns null, it is tried again on the next call.
        if (contentView == null && contentViewId != 0) {
            contentView = findViewById(contentViewId);
        }
        return contentView;
    }

    public void setLoadingMessage(String message) {
        loadingText.setText(message);
    }

    public void setOnRetryListener(OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }

    public void showLoading() {
        showOnly(progressLayout);
    }

    public void showContent() {
        // With no content view, showOnly hides both panels and shows nothing.
        showOnly(getContentView());
    }

    /** Shows message in place of the content; retry tells whether the retry button is offered. */
    public void showError(boolean retry, String message, int errorCode) {
        // The retry button is hidden rather than removed, so a later showError with retry true
        // shows it again.
        errorText.setText(message);
        retryButton.setVisibility(retry ? VISIBLE : GONE);
        showOnly(errorLayout);
    }

    public final void showOnly(View shown) {
        // Panels become GONE when hidden, but the content becomes INVISIBLE, so it keeps its size
        // in the layout while a panel covers it.
        progressLayout.setVisibility(shown == progressLayout ? VISIBLE : GONE);
        errorLayout.setVisibility(shown == errorLayout ? VISIBLE : GONE);
        View content = getContentView();
        if (content != null) {
            content.setVisibility(shown == content ? VISIBLE : INVISIBLE);
        }
        // bringToFront moves the shown view to the end of the children so it draws over the
        // others; a null view, as when showContent has no content, is skipped.
        if (shown != null) {
            shown.bringToFront();
        }
    }
}
