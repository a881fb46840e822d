/*
 * Lists the book service's index-pending books and lets each row restart its book's state. The
 * list is read only in reload, so a caller must reload before the first draw. The retry button
 * reloads and redraws after restarting the state.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.noorreader.view.IndexingStatusItemView;

/**
 * The books whose indexing stopped or failed, one row each with its error and a retry button that
 * starts indexing the book again.
 */
public class FailedBooksAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Null until the first reload; until then getCount reports 0.
     */
    public List<BookContext> failedBooks;

    public FailedBooksAdapter(Context context) {
        this.context = context;
    }

    /** Reads the failed books from the book service again. */
    public void reload() {
        List<BookContext> books = new ArrayList<>();
        BookService service = ReaderApp.getBookService();
        if (service != null) {
            BookService.BookList list = service.getIndexPendingBooks();
            for (BookContext book : list) {
                // Null entries from the list are skipped so that every row has a book.
                if (book != null) {
                    books.add(book);
                }
            }
            // The list is closed once its books are copied into books, and it is not read after
            // this.
            list.close();
        }
        failedBooks = books;
    }

    @Override
    public int getCount() {
        return failedBooks != null ? failedBooks.size() : 0;
    }

    @Override
    public BookContext getItem(int position) {
        return failedBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new row is inflated only when convertView is null.
        IndexingStatusItemView view = (IndexingStatusItemView) convertView;
        if (view == null) {
            view = (IndexingStatusItemView) LayoutInflater.from(context)
                    .inflate(R.layout.indexing_status_item, parent, false);
        }
        final BookContext book = getItem(position);
        view.setData(book);
        // The status part is shown only for a book that has a current state.
        view.setStatusVisible(book.state != null);
        // The listener is set on every bind, so a recycled row retries the book it now shows.
        view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book.state != null) {
                    book.state.start();
                }
                reload();
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
