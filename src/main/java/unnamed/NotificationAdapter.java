/*
 * Copies into books the book service's books that have a state, and gives each row an observer on
 * its book so the row can update as the book changes. refresh runs from the constructor and
 * whenever the caller wants fresh data; remove and clear only touch the copy.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.NotificationActivity;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.noorreader.view.NotificationItemView;

/**
 * The rows of the notification list: the books of the book service that have a state (queued,
 * downloading, importing, indexing, done or failed). Dismissed rows leave the list until the next
 * refresh.
 */
public class NotificationAdapter extends BaseAdapter {
    public final NotificationActivity activity;
    public final List<BookContext> books = new ArrayList<>();

    public NotificationAdapter(NotificationActivity activity) {
        this.activity = activity;
        refresh();
    }

    /** Reads the books again from the book service. */
    public void refresh() {
        books.clear();
        BookService service = ReaderApp.getBookService();
        // With no book service yet, the list stays empty.
        if (service != null) {
            synchronized (service) {
                for (BookContext book : service.bookCache.values()) {
                    if (book.state != null) {
                        books.add(book);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Leaves notifyDataSetChanged to the caller, unlike clear.
        books.remove(position);
    }

    public void clear() {
        books.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public BookContext getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationItemView view = (NotificationItemView) (convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.notification_item, parent, false));
        // A recycled view still observes its earlier book, so that observer is removed first,
        // keeping each view tied to one book only. The new book is then set, observed and shown.
        if (view.book != null) {
            view.book.removeObserver(view.bookObserver);
        }
        view.book = getItem(position);
        view.titleView.setText(view.book.getTitle());
        view.book.addObserver(view.bookObserver);
        view.updateState();
        return view;
    }
}
