/*
 * Binds a BaseSeries to a one-title row and handles taps on the whole item view.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import org.valrito.noorreader.R;

/**
 * An author row; a tap goes to the callback that the list sets, or else opens the author's books.
 */
public class AuthorViewHolder extends BaseViewHolder<BaseSeries> implements View.OnClickListener {
    public View.OnClickListener callback;
    public BaseSeries item;
    public TextView titleView;

    public AuthorViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        // The holder itself is the listener, so a click handler set once serves every later bind.
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(BaseSeries item) {
        this.item = item;
        // The item is also kept in the view's tag, so a callback can tell from v which row was
        // tapped.
        itemView.setTag(item);
        titleView.setText(item.getTitle());
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            // The callback receives the item view, not the item.
            callback.onClick(v);
        } else {
            // Uses the item from the latest bind.
            LibraryViewUtils.openSeries(v.getContext(), item);
        }
    }
}
