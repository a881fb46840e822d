/*
 * Runs a search screen. onCreate builds the views, wires the query box, the suggestion list and
 * the type spinner, then replays the query and type from the launching intent. A submitted query,
 * a clicked suggestion or a spinner change all lead into search, which calls one of three abstract
 * search methods by the SearchType's order, or shows the results fragment with nothing loaded when
 * the text is empty. Subclasses do the actual searching and call addToHistory to keep the
 * suggestions current. Spinner positions are used as SearchType ordinals throughout.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.valrito.noorreader.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.search.SearchType;

public abstract class BaseSearchActivity extends BaseActivity3 {

    public FragmentManager fragmentManager;

    public SearchView searchView;
    public Spinner typeSpinner;
    public SuggestionsAdapter suggestionsAdapter;

    public ImageView clearButton;

    /**
     * Finds top level fragment in the current search-result's manager.
     *
     * @return A {@link Fragment} or null in case no fragment could be found.
     */
    public Fragment findTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null)
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment f = fragments.get(i);
                if (f != null) {
                    return f;
                }
            }
        return null;
    }

    public void setupViews() {
        searchView = findViewById(R.id.search_view);
        typeSpinner = findViewById(R.id.search_type);
        // Suggestions start from the BOOK_CONTENT history whatever the spinner shows; addToHistory
        // replaces this list later.
        suggestionsAdapter = new SuggestionsAdapter(this,
                Configuration
                        .getInstance()
                        .getSearchHistory(SearchType.BOOK_CONTENT));
        searchView.setSuggestionsAdapter(suggestionsAdapter);

        // Looks up the inner text field by id to restyle it; the null check lets setup continue if
        // the view has no such child.
        TextView searchEditText = searchView.findViewById(R.id.search_src_text);
        if (searchEditText != null) {
            searchEditText.setTypeface(Font.REGULAR.getTypeface());
            // The size is read as a pixel dimension, so the unit must be COMPLEX_UNIT_PX or it
            // would be scaled a second time.
            searchEditText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ReaderApp.appContext.getResources()
                            .getDimensionPixelSize(R.dimen.search_tip_offset));
        }

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            public boolean onSuggestionClick(int position) {
                String suggestion;
                // Reads the "text" column of the clicked row; if the cursor cannot move to that
                // position, an empty query is used instead.
                if (suggestionsAdapter.getCursor().moveToPosition(position)) {
                    int columnIndex = suggestionsAdapter.getCursor().getColumnIndex("text");
                    suggestion = suggestionsAdapter.getCursor().getString(columnIndex);
                } else {
                    suggestion = "";
                }
                // Passing true submits the query, so onQueryTextSubmit runs the search at once.
                searchView.setQuery(suggestion, true);
                return true;
            }
        });

        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Maps the spinner position straight to a SearchType; this holds only
                        // because the spinner's adapter is built from SearchType.values() in the
                        // same order.
                        SearchType searchType = SearchType.values()[typeSpinner.getSelectedItemPosition()];
                        search(query, searchType);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Trims the text before filtering; a null text is passed to the filter as
                        // it is.
                        if (newText != null)
                            newText = newText.trim();

                        suggestionsAdapter.getFilter().filter(newText, new Filter.FilterListener() {
                            public void onFilterComplete(int count) {
                                // The filter reports back through this listener when it finishes,
                                // and only then is the list refreshed.
                                suggestionsAdapter.notifyDataSetChanged();
                            }
                        });
                        return true;
                    }
                }
        );

        // Keeps values() in declaration order, so spinner position i equals ordinal i, which
        // search, handleIntent and showResults rely on.
        final ArrayList<SearchType> searchTypes = new ArrayList<>(Arrays.asList(SearchType.values()));
        DomainSpinnerAdapter<SearchType> adapter = new DomainSpinnerAdapter<>(
                this, R.layout.search_type_item, searchTypes);

        adapter.setDropDownViewResource(R.layout.search_type_dropdown_item);
        typeSpinner.setAdapter(adapter);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SearchType searchType = adapter.getItem(position);
                // Changing the type reruns the text currently in the box, so with an empty box
                // this only shows the results fragment.
                search(searchView.getQuery().toString(), searchType);
            }
        });

    }

    /**
     * Initiates a search by given search text and search type.
     *
     * @param searchStr  A String with search text.
     * @param searchType Type of the search.
     */
    public final void search(String searchStr, SearchType searchType) {
        // Empty text calls none of the search methods and only shows the results fragment for the
        // type.
        if (StringUtils.isEmpty(searchStr)) {

            // Navigate to result fragment with no results loaded
            showResults(searchType);

        } else {

            if (searchType != null) {
                // Ordinal 0 goes to searchContent, 1 to searchTitles and 2 to searchTags; any
                // other ordinal, or a null type, does nothing.
                switch (searchType.ordinal()) {
                    case 0:
                        searchContent(searchStr);
                        break;
                    case 1:
                        searchTitles(searchStr);
                        break;
                    case 2:
                        searchTags(searchStr);
                        break;
                }
            }

        }
    }

    public void handleIntent(Intent intent) {

        String searchText = intent.getStringExtra("search_query");
        SearchType searchType = (SearchType) intent.getSerializableExtra("SearchType");

        // An intent without a type falls back to BOOK_CONTENT.
        if (searchType == null)
            searchType = SearchType.BOOK_CONTENT;

        // Passing false fills the box without submitting it.
        searchView.setQuery(searchText, false);
        // Selects by ordinal, which works because the spinner lists SearchType.values() in order.
        typeSpinner.setSelection(searchType.ordinal());
    }

    public void showResults(SearchType searchType) {
        // clearButton is not assigned in this class, so a subclass must set it before showResults
        // or onBackPressed runs.
        clearButton.setVisibility(View.GONE);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null)
            for (int i = 0; i < fragments.size(); i++) {
                getSupportFragmentManager().popBackStack();
            }

        Fragment fragment = findTopFragment();

        // Reuses an existing results fragment: sets its type and swaps in that type's saved
        // history instead of creating a new fragment.
        if (fragment instanceof SearchResultsFragment) {
            SearchResultsFragment resultsFragment = (SearchResultsFragment) fragment;
            resultsFragment.searchType = searchType;
            SearchResultsFragment.HistoryAdapter historyAdapter = resultsFragment.historyAdapter;
            historyAdapter.history = Configuration.getInstance().getSearchHistory(searchType);
            historyAdapter.notifyDataSetChanged();
        } else {
            // If there isn't a SearchResultsFragment, try create a new one.
            SearchType selectedSearchType = SearchType.values()[typeSpinner.getSelectedItemPosition()];
            SearchResultsFragment resultsFragment = new SearchResultsFragment();
            Bundle args = new Bundle();
            args.putSerializable("SearchType", selectedSearchType);
            resultsFragment.setArguments(args);
            resultsFragment.resultsCallback = new ResultListener(this);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = supportFragmentManager.beginTransaction();
            // Hides the previous top fragment so that only the new results fragment shows in
            // R.id.content.
            if (fragment != null) ft.hide(fragment);
            ft.add(R.id.content, resultsFragment);
            ft.commit();
        }
    }

    /**
     * Searches for content.
     *
     * @param searchStr Search text.
     */
    public abstract void searchContent(String searchStr);

    /**
     * Searches for tags.
     *
     * @param searchStr Search text.
     */
    public abstract void searchTags(String searchStr);

    /**
     * Searches for titles.
     *
     * @param searchStr Search text.
     */
    public abstract void searchTitles(String searchStr);


    /**
     * Moves the phrase to the top of the suggestion history, keeps at most
     * 30 entries and refreshes the suggestions.
     *
     * @param phrase  Phrase to be added to search history; ignored if null or blank.
     * @param history Current search history, or null for an empty one.
     */
    public final void addToHistory(String phrase, List<SearchHistoryItem> history) {
        // A null history becomes a new empty list, so the adapter still receives a list.
        if (history == null) {
            history = new ArrayList<>();
        }
        if (phrase != null) {
            String trimmed = phrase.trim();
            if (trimmed.length() > 0) {
                // Removes only the first entry equal to the trimmed phrase, then inserts the
                // phrase at index 0, so a repeated phrase moves to the front instead of appearing
                // twice; for example, [b, a, c] plus " a " becomes [a, b, c].
                for (int i = 0; i < history.size(); i++) {
                    SearchHistoryItem item = history.get(i);
                    if (item.getPhrase().equals(trimmed)) {
                        history.remove(item);
                        break;
                    }
                }
                history.add(0, new SearchHistoryItem(trimmed));
            }
        }
        // Drops entries from the end, where the oldest ones are; this also runs when the phrase
        // was null or blank, so a 31-entry list loses its last item.
        while (history.size() > 30) {
            history.remove(history.size() - 1);
        }
        // Swaps in the new list, re-attaches the adapter and invalidates it so the view rebuilds
        // from the new suggestions.
        suggestionsAdapter.suggestions = history;
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        suggestionsAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling and hides the clear button when a results fragment
        // is on top.
        if (findTopFragment() instanceof SearchResultsFragment) {
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.fragmentManager = getSupportFragmentManager();

        setTitle("");
        // The layout must be set before setupViews, whose findViewById calls need it; handleIntent
        // comes last because it uses the views that setupViews stores.
        setContentView(R.layout.activity_search);

        setupViews();

        handleIntent(getIntent());
    }

    /**
     * Static nested class that holds a reference to the activity it was created with.
     */
    public static class ResultListener implements SearchResultsFragment.ResultsCallback {

        private final BaseSearchActivity activity;

        public ResultListener(BaseSearchActivity baseSearchActivity) {
            this.activity = baseSearchActivity;
        }
    }
}
