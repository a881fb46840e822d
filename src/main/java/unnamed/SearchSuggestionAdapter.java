/*
 * Suggests past searches in a search box. The filter reads searchType's history from Configuration
 * and keeps every phrase that contains the typed text. The matches then become the shown rows, and
 * each row's click hands its phrase to selectionListener through a SearchSuggestionListener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.search.SearchType;

/**
 * Suggests the earlier searches of a search type that contain what has been typed so far.
 */
public class SearchSuggestionAdapter extends BaseAdapter implements Filterable {
    public final Context context;
    public SearchType searchType;
    public SearchSuggestionListener.SelectionListener selectionListener;
    public List<String> suggestions = new ArrayList<>();

    public SearchSuggestionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public String getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given. The layout's root must be a TextView or the cast
        // fails.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.search_suggestion_item, parent, false));
        String suggestion = getItem(position);
        view.setText(suggestion);
        // A new listener on every bind, so a recycled row reports the suggestion it shows now, not
        // the one it showed before.
        view.setOnClickListener(new SearchSuggestionListener(suggestion, selectionListener));
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                List<String> found = new ArrayList<>();
                // Null or blank input becomes the empty string, which every phrase contains, so an
                // empty box suggests the whole history. Input " abc " is matched as "abc".
                String typed = constraint == null ? "" : constraint.toString().trim();
                List<SearchHistoryItem> history = Configuration.getInstance().getSearchHistory(searchType);
                if (history != null) {
                    for (SearchHistoryItem item : history) {
                        // A case-sensitive substring test. Null phrases are skipped, and a phrase
                        // repeated in the history is suggested as often as it appears.
                        if (item.getPhrase() != null && item.getPhrase().contains(typed)) {
                            found.add(item.getPhrase());
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Filter delivers this on the main thread. The list is replaced whole rather than
                // edited.
                suggestions = (List<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
