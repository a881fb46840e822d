/*
 * A card in a store list. The constructor finds the title view and makes the holder the card's
 * click listener. bind keeps the series and shows its title. A click starts SeriesActivity with
 * that series' title, id, kind and a subscription flag.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.store.ui.SeriesActivity;

/**
 * A series of the store lists as a card (a package); a tap opens its list of books.
 */
public class CardViewHolder extends BaseViewHolder<BaseSeries> implements View.OnClickListener {
    /** What the card's series is to the store. */
    public SeriesActivity.SeriesMaster master = SeriesActivity.SeriesMaster.PACKAGE;
    public BaseSeries item;
    public TextView titleView;

    public CardViewHolder(CardView itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(BaseSeries item) {
        this.item = item;
        titleView.setText(item.getTitle());
    }

    @Override
    public void onClick(View v) {
        // Uses the series from the last bind; the in_subscription flag comes from a boolean theme
        // attribute of the clicked view's context, so it depends on the theme the card is shown
        // in.
        v.getContext().startActivity(new Intent(v.getContext(), SeriesActivity.class)
                .putExtra("title", item.getTitle())
                .putExtra("category", master)
                .putExtra("master_id", item.getId())
                .putExtra("in_subscription", LibraryViewUtils.getBooleanThemeAttr(v.getContext())));
    }
}
