/*
 * A CardViewHolder whose master is set to COLLECTION right after the base constructor runs.
 */
package unnamed;

import androidx.cardview.widget.CardView;

import org.valrito.noorreader.store.ui.SeriesActivity;

/**
 * A series card with the plain item layout: a collection.
 */
public class PlainCardViewHolder extends CardViewHolder {
    public PlainCardViewHolder(CardView itemView) {
        super(itemView);
        master = SeriesActivity.SeriesMaster.COLLECTION;
    }
}
