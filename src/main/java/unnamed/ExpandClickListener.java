/*
 * Posts a NodeSelectedEvent carrying the row's node to the default event bus; subscribers to that
 * event do the expanding.
 */
package unnamed;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

import org.valrito.noorreader.library.ui.view.TocItemView;

/**
 * Opens the children of a table of contents row.
 */
public class ExpandClickListener implements View.OnClickListener {
    public final TocItemView itemView;

    public ExpandClickListener(TocItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        // The node is read at click time, so a reused row posts the node it currently shows.
        EventBus.getDefault().post(new NodeSelectedEvent(itemView.node));
    }
}
