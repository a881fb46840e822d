/*
 * Scans for files with NBKFileScanner behind a loading view, then shows one explorer fragment per
 * scanner category as tabs in a ViewPager. The pager adapter and pager are created only when the
 * first scan finishes, so later code checks adapter for null before touching the fragments.
 * Selecting items in the visible tab's list starts an action mode whose title shows
 * selected/total, and clearing the selection finishes it. Search view text changes are debounced
 * and passed to every fragment as a query. The refresh menu, an account switch and regained
 * connectivity each reload the data, and a scan cannot start while the progress layout is visible.
 */
package org.valrito.noorreader.nbkfileexplorer;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.nbkfileexplorer.loader.NBKFileScanner;
import org.valrito.noorreader.view.LoadingMaster;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorDebounceWithTime;
import rx.observers.Subscribers;
import rx.schedulers.Schedulers;

import unnamed.ActionModeCallback;
import unnamed.BaseActivity3;
import unnamed.ConnectivityReceiver;
import unnamed.ExplorerFragment;
import unnamed.FileList;
import unnamed.FontUtil;
import unnamed.ItemListener;
import unnamed.MultiMap;
import unnamed.SearchQuery;
import unnamed.SearchViewTextSource;
import unnamed.StringUtils;
import unnamed.PersianTextUtils;
import unnamed.TabPagerAdapter;
import unnamed.ToastFactory;
import unnamed.ViewUtils;

public class NBKFileExplorerActivity extends BaseActivity3 {

    public static final int DEFAULT_PAGE = 0;

    /**
     * Switches between progress and content; the visibility of its progress layout marks a scan in
     * progress.
     */
    public LoadingMaster loadingView;
    public TabLayout tabLayout;
    public ExplorerPagerAdapter adapter;
    public ViewPager viewPager;

    /**
     * The most recent scanner made by startScan; its load is cancelled in onDestroy.
     */
    public NBKFileScanner scanner;

    public ActionMode.Callback actionModeCallback;
    public ActionMode actionMode;
    public MenuItem titleItem;

    /**
     * Last trimmed search text, reset to empty on refresh.
     */
    public String query;
    public SearchView searchView;

    /**
     * Each fragment gets its own highlighter, but this field ends up holding the one created last
     * in the adapter's loop, and search queries reach only that one.
     */
    public ItemListener highlighter;

    public FileList.CurrentStateListener selectionListener =
            new FileList.CurrentStateListener() {

                @Override
                public void onStateChanged(FileList source) {
                    // The title changes only for the list shown in the visible tab. The tabs are
                    // set up again for any change, so their titles, which include item counts, are
                    // rebuilt.
                    if (getCurrentExplorer().getCurrentList().equals(source)) {
                        updateSelectionTitle(
                                NBKFileExplorerActivity.this
                                , source.getItemCount()
                                , source.getSelectedCount()
                        );
                    }
                    tabLayout.setupWithViewPager(viewPager);
                }
            };

    public TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Reapplies the regular font to the tabs, then updates the title from the newly
            // selected explorer's counts.
            FontUtil.applyTypeface(tabLayout, Font.REGULAR.getTypeface());

            updateSelectionTitle(NBKFileExplorerActivity.this
                    , getCurrentExplorer().getTotalCount()
                    , getCurrentExplorer().getSelectedCount());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    public static void updateSelectionTitle(
            NBKFileExplorerActivity activity, int totalCount, int selectedCount) {

        // The action mode starts the first time any item is selected. For 3 of 12 selected, the
        // title becomes 3/12 with localized digits. A count of 0 finishes the mode.
        if (selectedCount > 0) {
            if (null == activity.actionMode) {
                activity.actionMode = activity.startSupportActionMode(activity.actionModeCallback);
            }
            activity.titleItem.setTitle(
                    PersianTextUtils.localizeDigits(selectedCount + "/" + totalCount, -1)
            );

        } else {
            if (activity.actionMode != null) {
                activity.actionMode.finish();
            }
        }
    }

    public static boolean handleSelectionMenuItem(NBKFileExplorerActivity activity, MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.selectAll:
                final FileList fileList = activity.getCurrentExplorer().getCurrentList();
                if (fileList == null) {
                    break;
                }
                NBKFileExplorer.ToggleType toggleType = NBKFileExplorer.ToggleType.THREE_STATES;
                // Select all toggles the selection. With 5 of 5 selected the selection is cleared;
                // with 2 of 5 selected, indices 0 to 4 are marked true. Then both the data and the
                // selection listeners are notified.
                if (fileList.getSelectedCount() == fileList.getItemCount()) {
                    fileList.clearSelection();
                } else {
                    for (int i = 0, count = fileList.getItemCount(); i < count; i++) {
                        fileList.selectedItems.put(i, true);
                    }
                    fileList.notifyDataSetChanged();
                    fileList.notifySelectionChanged();
                }
                break;

            case R.id.cancel:
                activity.getCurrentExplorer().discardSelection();
                break;

            default:
                // Unknown ids return false so the caller can pass them on; a null list still
                // counts as handled.
                handled = false;
        }
        return handled;
    }

    public final NBKFileExplorer getCurrentExplorer() {
        // The pager position is used as the fragment index, matching the adapter's category order.
        return (NBKFileExplorer) adapter.getItem(viewPager.getCurrentItem());
    }

    public final void startScan(final ScanCallback callback) {
        // A visible progress layout means a scan is running, so a second request is dropped.
        if (loadingView.progressLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        loadingView.showLoading();
        this.tabLayout.setVisibility(View.GONE);

        int id;
        scanner = new NBKFileScanner(this);
        id = scanner.getId();

        // The listener removes itself on completion, so each scanner reports once. The callback
        // runs before the content is shown, so pager setup done in it is ready when the content
        // appears.
        scanner.registerListener(id, new Loader.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(Loader loader, Object data) {

                MultiMap result = (MultiMap) data;

                loader.unregisterListener(this);
                if (callback != null) {
                    callback.onScanFinished();
                }
                loadingView.showContent();
                tabLayout.setVisibility(View.VISIBLE);

            }
        });

        scanner.forceLoad();
    }


    @Override
    public void onAccountChange(INoorAccount.AccountSwitchedEvent event) {
        super.onAccountChange(event);
        if (adapter != null) {
            // drop the scanner's cached results of the previous account
            synchronized (NBKFileScanner.class) {
                try {
                    NBKFileScanner.cache.clear();
                } catch (Exception e) {
                } finally {
                    NBKFileScanner.cache = null;
                }
            }
            adapter.refreshAll();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_viewpager_tabtitle);

        loadingView = (LoadingMaster) findViewById(R.id.loading_master);
        loadingView.setLoadingMessage(getString(R.string.reading_files));
        loadingView.setContentViewId(R.id.view_pager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.md_toolbar);
        setToolbar(toolbar);
        enableParentActivity(true);

        tabLayout = (TabLayout) findViewById(R.id.md_tab_layout);
        tabLayout.addOnTabSelectedListener(tabListener);

        // The pager adapter is built only after the scan completes.
        startScan(new ScanCallback() {
            @Override
            public void onScanFinished() {
                adapter = new ExplorerPagerAdapter();

                viewPager = (ViewPager) findViewById(R.id.view_pager);
                // A 4 dp gap between pages, converted to pixels.
                int margin = (int) ViewUtils.dpToPx(NBKFileExplorerActivity.this, 4.0F);
                viewPager.setPageMargin(margin);
                // The offscreen limit equals the category count, so every fragment stays alive,
                // and the pager opens on the last category.
                viewPager.setOffscreenPageLimit(adapter.categories.length);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(adapter.categories.length - 1);
            }
        });

        actionModeCallback = new ActionModeCallback(this);

        connectivityReceiver.register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_file_explorer, menu);
        MenuItem item = menu.findItem(R.id.search);
        searchView = (SearchView) item.getActionView();
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.search));
        ViewUtils.customizeSearchView(searchView);
        // The magnifier icon is collapsed with 0 by 0 layout params; a failure here is only
        // logged.
        try {
            View mag = searchView.findViewById(R.id.search_mag_icon);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
            mag.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchView.requestFocus();

        SearchView view = searchView;
        if (view == null) {
            throw new NullPointerException("view == null");
        }
        Observable<SearchQuery> queryChanges = Observable.create(new SearchViewTextSource(view));

        Scheduler scheduler = Schedulers.computation();
        // Each text change restarts a 600 ms timer on the computation scheduler, so typing "abc"
        // quickly emits only "abc", 600 ms after the last key. Results are then moved to the main
        // thread for UI work.
        OperatorDebounceWithTime<SearchQuery> debounce = new OperatorDebounceWithTime<>(600L, TimeUnit.MILLISECONDS, scheduler);
        Observable<SearchQuery> search = queryChanges.lift(debounce)
                .observeOn(AndroidSchedulers.mainThread());

        Observer<SearchQuery> observer = new Observer<SearchQuery>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(SearchQuery data) {
                query = data.queryText.toString().trim();
                if (highlighter != null) {
                    highlighter.setQuery(query);
                }

                SearchView.SearchAutoComplete searchAutoComplete =
                        (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
                searchAutoComplete.dismissDropDown();

                // "!" becomes NOT and "&" becomes AND, so "a & !b" turns into "a AND NOTb". Before
                // the first scan builds the adapter, a non-blank query only shows the
                // reading-files toast.
                String processedQuery = query.replace("!", "NOT").replace("&", "AND");
                if (adapter != null && adapter.fragments != null) {
                    for (int i = 0; i < adapter.fragments.size(); i++) {
                        adapter.fragments.get(i).applySearchQuery(processedQuery);
                    }
                } else if (StringUtils.hasText(query)) {
                    ToastFactory.getInstance().makeText(NBKFileExplorerActivity.this, R.string.reading_files).show();
                }
                // The keyboard is hidden only when the query is submitted, not on each typed
                // change.
                if (data.submitted) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCompleted() {

            }
        };
        // subscribe takes a Subscriber, so a plain Observer is wrapped with Subscribers.from.
        if ((Object) observer instanceof Subscriber) {
            search.subscribe((Subscriber) (Object) observer);
        } else {
            search.subscribe(Subscribers.from(observer));
        }
        return true;
    }

    public ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(new ConnectivityReceiver.Listener() {
        @Override
        public void onDisconnected() {
        }

        @Override
        public void onConnected() {
            // Reconnecting refreshes every fragment once the pager exists; disconnecting is
            // ignored.
            if (adapter != null) {
                adapter.refreshAll();
            }
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any failure to unregister the receiver, for example when it was never registered, is
        // ignored.
        scanner.cancelLoad();
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer is closed for every menu item before dispatch.
        closeDrawer();
        switch (item.getItemId()) {
            case R.id.refresh: {
                if (loadingView.progressLayout.getVisibility() == View.VISIBLE) {
                    return true;
                }

                // The query is cleared in both the field and the search view, without submitting,
                // before rescanning. The fragments are then refreshed when the scan finishes.
                query = "";
                searchView.setQuery("", false);
                startScan(new ScanCallback() {
                    @Override
                    public void onScanFinished() {
                        if (adapter != null) {
                            adapter.refreshAll();
                        }
                    }
                });
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the file explorer as the selected drawer entry each time the screen resumes.
        Configuration.getInstance().setSelectedDrawerItem(R.string.drawer_file_explorer);
    }

    /**
     * One fragment per category in a fixed order, so a tab index, a fragment index and a category
     * index all refer to the same page.
     */
    public class ExplorerPagerAdapter extends TabPagerAdapter {

        public List<NBKFileExplorer> fragments;
        public NBKFileScanner.Category categories[] = {
                NBKFileScanner.Category.TO_BUY,
                NBKFileScanner.Category.READY_TO_IMPORT
        };

        public ExplorerPagerAdapter() {
            super(getSupportFragmentManager());
            fragments = new ArrayList<>(categories.length);
            for (NBKFileScanner.Category category : categories) {
                // Each fragment receives its category under the "category" argument, the shared
                // selection listener and its own highlighter in the accent color.
                ExplorerFragment explorerFragment = new ExplorerFragment();
                Bundle args = new Bundle();
                args.putSerializable("category", category);
                explorerFragment.setArguments(args);
                explorerFragment.currentStateListener = selectionListener;
                ItemListener highlighter = new ItemListener();
                highlighter.highlightColor = getResources().getColor(R.color.accent1);
                NBKFileExplorerActivity.this.highlighter = highlighter;
                explorerFragment.itemHighlighter = highlighter;
                fragments.add(explorerFragment);
            }
        }

        @Override
        public int getCount() {
            return categories.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the category title followed by the count in parentheses with localized
            // digits, such as a title with " (7)" appended.
            int totalCount = 0;
            if (fragments.get(position) instanceof NBKFileExplorer) {
                totalCount = (fragments.get(position)).getTotalCount();
            }
            String countTitle = " (" + totalCount + ")";
            countTitle = PersianTextUtils.localizeDigits(countTitle, -1);
            return categories[position].getTitle() + countTitle;
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        public void refreshAll() {
            for (NBKFileExplorer fragment : fragments) {
                fragment.refresh();
            }
        }

    }

    /**
     * Run when a scan completes, before the loading view shows the content again.
     */
    public interface ScanCallback {

        void onScanFinished();
    }

}
