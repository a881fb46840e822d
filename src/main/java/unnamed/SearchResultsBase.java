/*
 * An adapter over book keys. Subclasses fill keys and total in populate, then call
 * notifyDataSetChanged, which copies keys and hands the copy to the main thread. The list view
 * reads only that copy, so it never sees keys while they are being changed.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.library.LibraryDataProvider;

/**
 * Shows the results of a search as one row per book key with the book's title. populate may run on
 * the search thread; the rows change on the main thread.
 */
public abstract class SearchResultsBase extends BaseAdapter {

    /**
     * Bound to the main looper, so posts from the search thread run where the list view lives.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public int total;
    public List<String> keys = new ArrayList<>();
    private List<String> shownKeys = new ArrayList<>();

    public abstract void populate();

    @Override
    public void notifyDataSetChanged() {
        // The copy is taken on the calling thread, so later edits to keys reach the rows only at
        // the next notify.
        final List<String> snapshot = new ArrayList<>(keys);
        MAIN.post(() -> {
            shownKeys = snapshot;
            super.notifyDataSetChanged();
        });
    }

    @Override
    public int getCount() {
        return shownKeys.size();
    }

    @Override
    public String getItem(int position) {
        return shownKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_book_item, parent, false);
        }
        String key = getItem(position);
        // When no book is found for a key, the key itself is shown as the title.
        BookData book = LibraryDataProvider.getInstance().getSeries(key);
        ((TextView) view.findViewById(R.id.title)).setText(book != null ? book.getTitle() : key);
        return view;
    }
}
