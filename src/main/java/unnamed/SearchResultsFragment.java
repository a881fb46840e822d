/*
 * Shows one SearchType's search history in a ListView built in code. onCreate takes the type from
 * the fragment arguments and reads that history from Configuration. A tapped phrase is put into
 * the host activity's search view and submitted.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.search.SearchType;

/**
 * The page of a search screen before any search runs: the search history of the chosen search
 * type; tapping a phrase searches it again.
 */
public class SearchResultsFragment extends Fragment {

    public SearchType searchType;
    public HistoryAdapter historyAdapter = new HistoryAdapter();
    public ResultsCallback resultsCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, searchType stays null and the history is still requested with
            // null.
            searchType = (SearchType) getArguments().getSerializable("SearchType");
        }
        // The history is fetched only here; nothing in this class replaces it later.
        historyAdapter.history = Configuration.getInstance().getSearchHistory(searchType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host must be a BaseSearchActivity; any other host fails this cast.
                BaseSearchActivity activity = (BaseSearchActivity) getActivity();
                // Passing true submits the query, so the phrase is searched again at once instead
                // of only being typed in.
                activity.searchView.setQuery(historyAdapter.getItem(position).getPhrase(), true);
            }
        });
        return listView;
    }

    /**
     * Lists the phrases of a search history.
     */
    public class HistoryAdapter extends BaseAdapter {

        public List<SearchHistoryItem> history;

        @Override
        public int getCount() {
            // A null history shows as an empty list.
            return history == null ? 0 : history.size();
        }

        @Override
        public SearchHistoryItem getItem(int position) {
            return history.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Rows are recycled, so the platform layout's single TextView is reused and only
                // its text changes.
                view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            ((TextView) view).setText(getItem(position).getPhrase());
            return view;
        }
    }

    /**
     * Host of the results page.
     */
    public interface ResultsCallback {
    }
}
