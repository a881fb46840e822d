/*
 * A group header row with a title and a retry-all button. The retry listener can be set before or
 * after inflation: it is stored, then attached by whichever of setOnRetryAllClickListener or
 * onFinishInflate finds the button present.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.StringUtils;
import unnamed.ViewUtils;

public class IndexingStatusGroupItemView extends RelativeLayout {

    public TextView titleView;

    public ImageView retryAllButton;

    public OnClickListener retryAllListener;

    public IndexingStatusGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getRetryAllButton() {
        return retryAllButton;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) this.findViewById(R.id.indexing_status_dialog_group_item_title);
        retryAllButton = (ImageView) this.findViewById(R.id.indexing_status_dialog_group_item_retry_all_button);
        // Covers a listener that was set before the child views existed.
        if (retryAllListener != null) {
            retryAllButton.setOnClickListener(retryAllListener);
        }
    }

    public void setData(String title) {
        // The title is formatted for display before ViewUtils applies it.
        ViewUtils.setTextOrHide(titleView, StringUtils.formatForDisplay(title, -1), View.VISIBLE);
    }

    /**
     * A null listener is stored but does not detach a listener already on the button.
     */
    public void setOnRetryAllClickListener(OnClickListener retryListener) {
        this.retryAllListener = retryListener;
        if (retryListener != null && retryAllButton != null) {
            retryAllButton.setOnClickListener(retryListener);
        }
    }
}
