/*
 * Listens to the loader of one tab in the store search pager. When a load succeeds, it rewrites
 * that tab's title with the result count, formatted by the adapter.
 */
package unnamed;

import androidx.loader.content.Loader;

import com.google.android.material.tabs.TabLayout;

import org.valrito.noorreader.store.ui.StoreSearchActivity;

/**
 * Puts the number of results a search page found into the title of its tab.
 */
public class SeriesItemListener implements Loader.OnLoadCompleteListener {
    public final StoreSearchActivity.StoreSearchPagerAdapter adapter;
    public final int position;

    public SeriesItemListener(StoreSearchActivity.StoreSearchPagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onLoadComplete(Loader loader, Object data) {
        // Errors, other result types, or an adapter whose context is not a StoreSearchActivity
        // leave the title unchanged, as does a position with no tab.
        if (data instanceof ListResult && !((ListResult<?>) data).hasError()
                && adapter.context instanceof StoreSearchActivity) {
            TabLayout.Tab tab = ((StoreSearchActivity) adapter.context).tabLayout.getTabAt(position);
            if (tab != null) {
                tab.setText(adapter.getTitleWithCount(position, ((ListResult<?>) data).getCount()));
            }
        }
    }
}
