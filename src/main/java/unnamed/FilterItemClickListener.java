/*
 * Click handler for one row of the search filter list. It finds the enclosing SearchFilterView by
 * walking up the parents, edits that view's checkedStates (keyed by adapter position) and redraws
 * the adapter. Checking a row applies the exclusivity rule; unchecking clears only this row.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

import org.valrito.android.widget.CheckedTextViewEx;
import org.valrito.noorreader.search.SearchFilterView;
import org.valrito.noorreader.search.service.SearchFilter.FilterOption;

/**
 * Checks or unchecks one filter option. An exclusive option (all, favorites, a book) stands alone,
 * so checking it unchecks the others; subject options can be checked together.
 */
public class FilterItemClickListener implements View.OnClickListener {

    public final SearchFilterView.FilterAdapter adapter;
    public final CheckedTextViewEx checkbox;
    public final int position;

    public FilterItemClickListener(SearchFilterView.FilterAdapter adapter, CheckedTextViewEx checkbox, int position) {
        this.adapter = adapter;
        this.checkbox = checkbox;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ViewParent parent = checkbox.getParent();
        // The checkbox must sit inside a SearchFilterView; the walk has no other stopping point.
        while (!(parent instanceof SearchFilterView)) {
            parent = parent.getParent();
        }
        SearchFilterView filterView = (SearchFilterView) parent;
        FilterOption option = adapter.getFilter(position);
        // The new state is the opposite of what the checkbox shows, not of what checkedStates
        // holds.
        boolean checked = !checkbox.isChecked();
        if (checked) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Example: checking a subject clears every exclusive row but keeps other subjects;
                // checking an exclusive option clears every other row.
                if (i != position && (option.category.isExclusive() || adapter.getFilter(i).category.isExclusive())) {
                    filterView.checkedStates.delete(i);
                }
            }
        }
        // Unchecking stores false rather than deleting the key.
        filterView.checkedStates.put(position, checked);
        adapter.notifyDataSetChanged();
    }
}
