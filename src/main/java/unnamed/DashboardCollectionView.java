/*
 * Inflates its layout once in the constructor, and setCollectionData then fills it for one
 * section. The more link is hidden when linkUrl is empty and otherwise opens it through
 * SliderItemClickListener. The book row is rebuilt on every call, with one grid card per book
 * bound through GridViewHolder.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;

/**
 * A dashboard collection: its title with a link to the whole list, over a row of its books.
 */
public class DashboardCollectionView extends LinearLayout {
    public final TextView titleView;
    public final TextView moreView;
    public final LinearLayout booksRow;

    public DashboardCollectionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_dashboard_collection, this);
        titleView = findViewById(R.id.title);
        moreView = findViewById(R.id.more);
        booksRow = findViewById(R.id.books);
    }

    public void setCollectionData(final CollectionSection section) {
        titleView.setText(section.title);
        moreView.setVisibility(StringUtils.isEmpty(section.linkUrl) ? GONE : VISIBLE);
        // The listener is set even when the link is hidden, since a hidden view gets no clicks.
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SliderItemClickListener.openLink(getContext(), section.linkUrl);
            }
        });
        // Clearing first lets the view be bound again for another section without keeping the old
        // cards.
        booksRow.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (BookManager book : section.books) {
            // attachToRoot is false so the row's layout params are applied, and the card is added
            // only after it is bound.
            View view = inflater.inflate(R.layout.store_book_grid_item, booksRow, false);
            new GridViewHolder(view, Configuration.CardViewMode.GRID).bind(book);
            booksRow.addView(view);
        }
    }
}
