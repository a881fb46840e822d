/*
 * Runs a text search over the library's book content through the shared SearchIndex and lists the
 * matching books. onCreate reads the query and optional series id, adding a BOOK filter when a
 * series id is given. onCreateView builds the filter views and result list, attaches this
 * fragment's handler to the index and starts the search. The index posts messages to the handler,
 * which hides the progress bar and reports the result count on END. Tapping a result collects that
 * book's matched document ids for OpenResultTask, which searches them again through the Formatter
 * singleton and opens the reader.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.noorreader.search.service.SearchFilter;
import org.valrito.noorreader.search.service.SearchFilter.FilterOption;
import org.valrito.noorreader.search.service.SearchMessages;

/**
 * Searches the text of the library's books and lists the books that match. Opening a book runs the
 * search in its documents and shows the first hit in the reader, which then steps through the
 * highlighted hits. A series id narrows the search to that book at first.
 */
public class LibraryContentSearchFragment extends FilteredSearchFragment {

    /**
     * Told the query and result count whenever a search ends; it may stay null.
     */
    public OnSearchListener searchListener;
    public String query;
    public String seriesId;
    /**
     * The single SearchIndex kept in SearchIndex.instance, so every instance of this fragment
     * shares its results, hits and handler.
     */
    public SearchIndex searchIndex;
    public View progressBar;

    /**
     * Runs on the main thread, so it may touch the progress bar. Every message hides the bar, but
     * only the END message, compared by identity, reports the count.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            progressBar.setVisibility(View.GONE);
            if (msg.obj == SearchMessages.END && searchListener != null) {
                searchListener.onSearchFinished(query, searchIndex.results.getCount());
            }
            return true;
        }
    });

    public static LibraryContentSearchFragment newInstance(String query, String seriesId) {
        LibraryContentSearchFragment fragment = new LibraryContentSearchFragment();
        Bundle args = new Bundle();
        args.putString("search_query", query);
        args.putString("series_id", seriesId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set, as newInstance does, or this throws.
        query = getArguments().getString("search_query");
        seriesId = getArguments().getString("series_id");
        // Made on first use and then reused across fragments and searches.
        if (SearchIndex.instance == null) {
            SearchIndex.instance = new SearchIndex();
        }
        searchIndex = SearchIndex.instance;
        // Example: series id "s1" with no such series gives a BOOK filter labelled "s1"; a series
        // that is found gives its title instead.
        if (seriesId != null) {
            BookData series = LibraryDataProvider.getInstance().getSeries(seriesId);
            filters.add(new FilterOption(SearchFilter.Category.BOOK, seriesId,
                    series != null ? series.getTitle() : seriesId, 0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_content_search, container, false);
        setupFilterViews(view);
        filterView.loadFilters(filters);
        filterView.setFilters(filters);
        // Must be set before search below, which shows it.
        progressBar = view.findViewById(R.id.progress_bar);

        ListView listView = view.findViewById(R.id.results_list);
        listView.setAdapter(searchIndex.createResults());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's key picks its documents out of the current hits, and only
                // those are searched again.
                new OpenResultTask(getDocumentIds(searchIndex.results.getItem(position))).execute();
            }
        });

        // Points the index's messages at this fragment, replacing any handler an earlier fragment
        // left.
        searchIndex.handler = handler;
        search(query);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared only while it is still ours, so a newer fragment's handler that replaced it
        // stays attached.
        if (searchIndex.handler == handler) {
            searchIndex.handler = null;
        }
    }

    public void search(String query) {
        this.query = query;
        progressBar.setVisibility(View.VISIBLE);
        // Only the content field is searched, within whatever ids the filters give.
        searchIndex.search(query, new String[]{"content"}, getFilteredDocumentIds());
    }

    @Override
    public void onFiltersChanged() {
        search(query);
    }

    /**
     * Ids of the documents the checked filters allow, or null for the whole library.
     */
    public List<String> getFilteredDocumentIds() {
        LibraryDataProvider provider = LibraryDataProvider.getInstance();
        List<BookData> books = new ArrayList<>();
        for (FilterOption filter : filters) {
            switch (filter.category) {
                // An All filter wins over every other filter and returns null at once.
                case All:
                    return null;
                case FAVORITES:
                    books.addAll(provider.getBooksOnShelf(provider.getFavoriteShelf().getShelfId()));
                    break;
                case BOOK:
                    // May add null for an unknown series; the loop below skips it.
                    books.add(provider.getSeries(filter.id));
                    break;
                case SUBJECT:
                    books.addAll(provider.getSeriesBySubject(filter.id));
                    break;
            }
        }
        // No filters gives null, while filters that find no books give an empty list rather than
        // null.
        if (filters.isEmpty()) {
            return null;
        }
        // Example: BOOK "s1" plus a SUBJECT that also holds "s1" lists s1's documents twice,
        // because ids are not de-duplicated.
        List<String> ids = new ArrayList<>();
        for (BookData book : books) {
            if (book != null) {
                ids.addAll(provider.getDocumentIdsInSeries(book.getId()));
            }
        }
        return ids;
    }

    /**
     * Ids of the matched documents that belong to the book of the given key.
     */
    public List<String> getDocumentIds(String key) {
        List<String> ids = new ArrayList<>();
        // Before any search has filled hits, the list comes back empty.
        if (searchIndex.hits != null) {
            for (SearchResult.SearchHit hit : searchIndex.hits) {
                // One id is added per matching hit, so a document with several hits appears
                // several times.
                if (key.equals(BookIdUtils.toDocumentKey(hit.label))) {
                    ids.add(hit.label);
                }
            }
        }
        return ids;
    }

    /**
     * Runs the content search in the given documents and opens the reader at the first hit, when
     * its book may be read.
     */
    public class OpenResultTask extends AsyncTask<Void, Void, Boolean> {

        public final List<String> documentIds;

        public OpenResultTask(List<String> documentIds) {
            this.documentIds = documentIds;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // The Formatter is a shared singleton, so its search text and results are those of the
            // latest run.
            Formatter formatter = Formatter.getInstance();
            formatter.searchText = query;
            new ContentSearchTask(formatter, documentIds).run();
            return formatter.getTotalResults() > 0;
        }

        @Override
        public void onPostExecute(Boolean found) {
            // isAdded is checked so that a task outliving the fragment opens nothing, and a failed
            // access check opens nothing either.
            if (found && isAdded() && AccessChecker.check(getContext(),
                    LibraryDataProvider.getInstance().getDocument(Formatter.getInstance().getDocIdAt(0)).getAccessInfo(), true)) {
                Class<?> reader = Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS
                        ? ScrollViewActivity.class : PageViewActivity.class;
                // The reader starts at result index 0, in the document of the first hit.
                startActivity(new Intent(getContext(), reader)
                        .putExtra("doc_id", Formatter.getInstance().getDocIdAt(0))
                        .putExtra("search_result_index", 0));
            }
        }
    }

    public interface OnSearchListener {
        /**
         * productCount is the size of the shared result list when END arrived.
         */
        void onSearchFinished(String query, int productCount);
    }
}
