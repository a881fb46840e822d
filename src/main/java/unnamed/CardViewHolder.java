package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import org.valrito.noorreader.R;

/**
 * A series of the store lists as a card; a tap opens its list of books.
 */
public class CardViewHolder extends BaseViewHolder<BaseSeries> implements View.OnClickListener {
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
        LibraryViewUtils.openSeries(v.getContext(), item);
    }
}
