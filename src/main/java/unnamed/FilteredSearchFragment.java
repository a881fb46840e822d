/*
 * Base fragment for search pages with a filter drawer. A subclass calls setupFilterViews once its
 * layout exists. From then on, the filter view hands the chosen options to onFilter, which stores
 * them in filters and calls onFiltersChanged. filters starts as an empty list, so it can be read
 * before any filter is applied.
 */
package unnamed;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.search.SearchFilterView;
import org.valrito.noorreader.search.service.SearchFilter.FilterOption;

/**
 * A search page whose results the user narrows with the filters of a drawer at the end edge.
 */
public abstract class FilteredSearchFragment extends Fragment implements SearchFilterView.OnFilterListener {

    public DrawerLayout drawerLayout;
    public SearchFilterView filterView;
    public List<FilterOption> filters = new ArrayList<>();

    /**
     * Finds the drawer (R.id.drawer_layout) and its filter view (R.id.filter_view) in the page.
     */
    public void setupFilterViews(View view) {
        drawerLayout = view.findViewById(R.id.drawer_layout);
        filterView = view.findViewById(R.id.filter_view);
        // Must run before any filter is applied, because onFilter uses drawerLayout set here.
        filterView.setOnFilterListener(this);
    }

    /**
     * Keeps the applied filters, closes the drawer and searches again with them.
     */
    @Override
    public void onFilter(List<FilterOption> filters) {
        this.filters = filters;
        // The drawer sits at the end edge, so END is the side closed here.
        drawerLayout.closeDrawer(GravityCompat.END);
        onFiltersChanged();
    }

    /**
     * Called after filters has been replaced, so the subclass reads the new options here.
     */
    public abstract void onFiltersChanged();
}
