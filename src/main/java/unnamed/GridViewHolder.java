/*
 * Binds a BookManager to a grid cell that shows the book's title and its store cover image, and
 * opens the book's detail screen on a tap. The constructor registers the holder as the view's
 * click listener and tag. bind records the item that the click handler later uses.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.store.StoreService;

/**
 * A store book as a grid cell: its cover and title; a tap opens the book's detail screen. The
 * holder is kept as the view's R.id.tag_viewHolder tag so a screen can find it again.
 */
public class GridViewHolder extends BaseViewHolder<BookManager> implements View.OnClickListener {
    public final Configuration.CardViewMode cardViewMode;
    public BookManager item;
    public ImageView coverView;
    public TextView titleView;

    public GridViewHolder(View itemView, Configuration.CardViewMode cardViewMode) {
        super(itemView);
        this.cardViewMode = cardViewMode;
        coverView = itemView.findViewById(R.id.cover);
        titleView = itemView.findViewById(R.id.title);
        itemView.setTag(R.id.tag_viewHolder, this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(BookManager item) {
        this.item = item;
        titleView.setText(item.getTitle());
        // The cover URL is built by StoreService from the book id, so a recycled cell loads the
        // image of the newly bound book.
        ViewUtils.loadImage(StoreService.getInstance().getBookImageUrl(item.getId()), null, coverView);
    }

    @Override
    public void onClick(View v) {
        // A tap that comes before the first bind does nothing.
        if (item != null) {
            LibraryViewUtils.openBookDetail(v.getContext(), item.getId(), 0);
        }
    }
}
