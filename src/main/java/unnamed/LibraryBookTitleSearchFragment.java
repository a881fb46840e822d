/*
 * Fragment that shows a plain list of book titles matching a title search. When its view is made,
 * it reads search_query from its arguments and asks LibraryDataProvider for the books under a
 * SEARCH_PHRASE_SUBJECT filter. It then fills an ArrayAdapter with their titles. books and the
 * adapter rows keep the same order, so a tapped row's position picks the book whose details open.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.LibraryFilter;

/**
 * Lists the library's books whose titles contain the search text; tapping one opens its details.
 */
public class LibraryBookTitleSearchFragment extends Fragment {

    /**
     * Back stack name of the page.
     */
    public final String fragmentTag = "LibraryBookTitleSearchFragment";
    public Listener listener;
    public List<BookData> books = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_library_search_list, container, false);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position indexes books directly, so the list must have been filled by
                // searchTitle.
                LibraryViewUtils.openBookDetail(getContext(), books.get(position).getId(), 0);
            }
        });
        // The arguments must hold search_query, and the query runs on the main thread while the
        // view is made.
        searchTitle(getArguments().getString("search_query"));
        return listView;
    }

    /**
     * Needs adapter to exist, so it can only be called once onCreateView has run.
     */
    public void searchTitle(String query) {
        LibraryFilter filter = new LibraryFilter();
        // Titles are matched under the SEARCH_PHRASE_SUBJECT filter key.
        filter.set(LibraryFilter.Filter.SEARCH_PHRASE_SUBJECT, query);
        books = LibraryDataProvider.getInstance().queryBooks(filter);
        // Clearing first keeps rows and books in step, so row i is always books.get(i).
        adapter.clear();
        for (BookData book : books) {
            adapter.add(book.getTitle());
        }
    }

    /**
     * Host of the page.
     */
    public interface Listener {
    }
}
