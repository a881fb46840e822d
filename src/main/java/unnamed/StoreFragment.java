/*
 * Loads the rows in a LoadTask started from onCreateView and fills sectionsView when it ends; the
 * list-page buttons open StoreListActivity directly. inSubscription is read from the arguments in
 * onCreate and passed to every search and list page. loaded records that at least one row came
 * back, which refreshData uses to skip reloading.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.SeriesFilter;
import org.valrito.noorreader.store.ui.SeriesActivity;
import org.valrito.noorreader.store.ui.StoreListActivity;

/**
 * The store's home page: a row of books for each of its lists (newest, most downloaded, most
 * downloaded free, best selling), each leading to the whole list, and the store's list pages
 * (subjects, authors, collections, packages). With the "in_subscription" argument it shows the
 * books readable with a subscription.
 */
public class StoreFragment extends Fragment {
    /**
     * MASTERS and CATEGORIES are parallel: entry i of one belongs to entry i of the other, so both
     * must keep the same length and order.
     */
    public static final SeriesActivity.SeriesMaster[] MASTERS = {SeriesActivity.SeriesMaster.NEW,
            SeriesActivity.SeriesMaster.TOP_DOWNLOAD, SeriesActivity.SeriesMaster.TOP_FREE_DOWNLOAD,
            SeriesActivity.SeriesMaster.TOP_PAYED};
    public static final SeriesFilter.SeriesCategory[] CATEGORIES = {SeriesFilter.SeriesCategory.NEW,
            SeriesFilter.SeriesCategory.TOP_DOWNLOAD, SeriesFilter.SeriesCategory.TOP_FREE_DOWNLOAD,
            SeriesFilter.SeriesCategory.TOP_PAID};
    /**
     * Number of books asked for per row, starting from offset 0.
     */
    public static final int ROW_SIZE = 10;

    public boolean inSubscription;
    public LinearLayout sectionsView;
    public LoadTask loadTask;
    public boolean loaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No arguments, or no such key, means the plain store.
        inSubscription = getArguments() != null && getArguments().getBoolean("in_subscription", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        sectionsView = view.findViewById(R.id.sections);
        bindListPage(view, R.id.store_subjects, StoreListActivity.StoreListPage.SUBJECT);
        bindListPage(view, R.id.store_authors, StoreListActivity.StoreListPage.AUTHOR);
        bindListPage(view, R.id.store_collections, StoreListActivity.StoreListPage.COLLECTION);
        bindListPage(view, R.id.store_packages, StoreListActivity.StoreListPage.PACKAGE);
        // Forced, so a recreated view always loads again.
        refreshData(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            // cancel(false) lets a running request finish, but AsyncTask then skips onPostExecute,
            // so the views of a destroyed layout are not filled.
            loadTask.cancel(false);
        }
    }

    public void bindListPage(View root, int buttonId, final StoreListActivity.StoreListPage page) {
        root.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), StoreListActivity.class)
                        .putExtra("none_series_page", page)
                        .putExtra("in_subscription", inSubscription));
            }
        });
    }

    /** Loads the rows again; without force only when they have not loaded yet. */
    public void refreshData(boolean force) {
        // Before onCreateView there is no view to fill.
        if (sectionsView == null || (!force && loaded)) {
            return;
        }
        if (loadTask != null) {
            // The older task is cancelled so only the newest one fills the rows.
            loadTask.cancel(false);
        }
        loadTask = new LoadTask();
        loadTask.execute();
    }

    /**
     * Fetches the first books of each list and shows them as rows.
     */
    public class LoadTask extends AsyncTask<Void, Void, List<CollectionSection>> {

        @Override
        public List<CollectionSection> doInBackground(Void... params) {
            List<CollectionSection> sections = new ArrayList<>();
            for (int i = 0; i < MASTERS.length; i++) {
                SeriesFilter filter = new SeriesFilter();
                filter.addFilter(SeriesFilter.Filter.CATEGORY, CATEGORIES[i]);
                LoaderResult<BookManager> result = StoreService.getInstance().searchBooks(0, ROW_SIZE, filter, inSubscription);
                // A failed, null or empty list leaves out its row instead of ending the load.
                if (result == null || result.isFailed() || result.getData() == null || result.getData().isEmpty()) {
                    continue;
                }
                CollectionSection section = new CollectionSection();
                section.title = CATEGORIES[i].getTitle();
                section.linkUrl = SliderItemClickListener.SCHEME + "://" + MASTERS[i].name().toLowerCase() + "/0";
                section.books = result.getData();
                sections.add(section);
            }
            return sections;
        }

        @Override
        public void onPostExecute(List<CollectionSection> sections) {
            if (sectionsView == null) {
                return;
            }
            // Old rows are removed first, so a reload replaces them rather than adding to them.
            sectionsView.removeAllViews();
            for (CollectionSection section : sections) {
                DashboardCollectionView view = new DashboardCollectionView(getContext());
                view.setCollectionData(section);
                sectionsView.addView(view);
            }
            // With no rows at all, loaded stays false and refreshData(false) tries again.
            loaded = !sections.isEmpty();
        }
    }
}
