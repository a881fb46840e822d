/*
 * A bottom bar with a comment text and two buttons, buy all and download all, each hidden when
 * built and shown by callers through setCommentVisibility and setButtonVisible. WitchButton picks
 * which button the visibility and listener setters act on.
 */
package org.valrito.noorreader.store.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

public class StoreBottomBar extends LinearLayout {
    public TextView commentView;
    public Button buyAllButton, downloadAllButton;

    /**
     * Only this Context constructor exists, so the bar is created in code; inflating it from XML
     * would need a constructor that takes a Context and an AttributeSet.
     */
    public StoreBottomBar(Context context) {
        super(context, null);
        View.inflate(context, R.layout.layout_store_bottom_bar, this);
        commentView = (TextView) findViewById(R.id.textComment);
        buyAllButton = (Button) findViewById(R.id.buttonBuyAll);
        downloadAllButton = (Button) findViewById(R.id.buttonDownloadAll);

        // Hide all.
        setCommentVisibility(false);
        setButtonVisible(WitchButton.BUY_ALL, false);
        setButtonVisible(WitchButton.DOWNLOAD_ALL, false);
    }

    public void setButtonListener(WitchButton button, View.OnClickListener listener) {
        switch (button) {
            case BUY_ALL:
                buyAllButton.setOnClickListener(listener);
                break;
            case DOWNLOAD_ALL:
                downloadAllButton.setOnClickListener(listener);
                break;
        }
    }

    public void setButtonVisible(WitchButton button, boolean visible) {
        switch (button) {
            case BUY_ALL:
                // Hidden buttons use GONE rather than INVISIBLE, so they take no space in the
                // LinearLayout.
                buyAllButton.setVisibility(visible ? VISIBLE : GONE);
                break;
            case DOWNLOAD_ALL:
                downloadAllButton.setVisibility(visible ? VISIBLE : GONE);
                break;
        }
    }

    public void setComment(CharSequence text) {
        commentView.setText(text);
    }

    public void setCommentVisibility(boolean visible) {
        commentView.setVisibility(visible ? VISIBLE : GONE);
    }

    public enum WitchButton {
        BUY_ALL, DOWNLOAD_ALL
    }
}
