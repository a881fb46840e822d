/*
 * Base activity for a tabbed store screen whose pages come from the subclass's pager adapter.
 * onCreate discards fragments restored from saved state and builds the toolbar, tabs, pager and
 * search view. fragmentRefs is the shared state: it weakly tracks every fragment attached
 * afterwards. The view mode is pushed to each book list through it, layouts are redone on
 * configuration change, and empty dynamic lists refresh when the connection returns. A toolbar
 * popup picks the view mode, which is saved and shown as the menu icon. Submitting a search opens
 * StoreSearchActivity.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.valrito.coach_mark.NoorCoachMark;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.store.ui.StoreSearchActivity;
import org.valrito.noorreader.store.ui.view.SearchViewEx;
import org.valrito.noorreader.util.AnalyticsUtil;
import org.valrito.noorreader.view.QuickActionView;

public abstract class StoreTabActivity extends BaseActivity3 {
    public static final int START_INDEX = 0;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public SearchViewEx searchView;
    /**
     * Weak references let detached fragments be collected; entries are only removed by the clear
     * in onCreate, so dead references stay in the list and are skipped by the null checks.
     */
    public List<WeakReference<Fragment>> fragmentRefs = new ArrayList<>();
    //network connectivity changes
    public ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(new ConnectivityReceiver.Listener() {
        @Override
        public void onConnected() {
            for (WeakReference<Fragment> ref : fragmentRefs) {
                Fragment frag = ref.get();
                if (frag != null && frag instanceof GeneralDynamicFragment) {
                    GeneralDynamicFragment genFrag = (GeneralDynamicFragment) frag;
                    // Only lists with no items are refreshed, so pages that already loaded are not
                    // reloaded on every reconnect.
                    if (genFrag.getAdapter().getItemCount() == 0) {
                        genFrag.refresh();
                    }
                }
            }
        }

        @Override
        public void onDisconnected() {

        }
    });

    /**
     * Called once, in onCreate; a null adapter or one with no pages leaves the tabs unconfigured.
     */
    public abstract PagerAdapter createPagerAdapter();

    public Configuration.CardViewMode cardViewMode;
    /**
     * Maps the three view menu ids to modes. An unknown id changes nothing but still logs the
     * current mode and rebuilds the menu.
     */
    public OnActionItemClickListener cardViewListener = new OnActionItemClickListener() {
        @Override
        public void onItemClick(int resourceId) {
            switch (resourceId) {
                case R.id.menu_view_simple:
                    setCardViewMode(Configuration.CardViewMode.SIMPLE);
                    break;
                case R.id.menu_view_full:
                    setCardViewMode(Configuration.CardViewMode.FULL);
                    break;
                case R.id.menu_view_grid:
                    setCardViewMode(Configuration.CardViewMode.GRID);
                    break;
            }

            AnalyticsUtil.logChangeListView(AnalyticsUtil.ItemList.STORE_BOOKS.name(), cardViewMode.name());
            // Makes onCreateOptionsMenu run again so the toolbar icon follows the newly saved
            // mode.
            invalidateOptionsMenu();
        }
    };

    /**
     * Null or the current mode returns early. Otherwise the mode is saved in lower case under
     * STORE_VIEW, stored here, and handed to each live BookListFragment.
     */
    public void setCardViewMode(Configuration.CardViewMode cardViewMode) {
        //Change only if mode is changed
        if (cardViewMode == null || cardViewMode.equals(this.cardViewMode)) {
            return;
        }

        Configuration.getInstance().putPreferenceByKey(ConfigKey.STORE_VIEW, cardViewMode.name().toLowerCase());

        this.cardViewMode = cardViewMode;
        for (WeakReference<Fragment> ref : fragmentRefs) {
            Fragment frag = ref.get();
            if (frag != null && frag instanceof BookListFragment) {
                BookListFragment bookFrag = (BookListFragment) frag;
                // Fragments already in this mode are left alone, so updateView runs only where the
                // mode actually changes.
                if (bookFrag.cardViewMode != cardViewMode) {
                    bookFrag.cardViewMode = cardViewMode;
                    bookFrag.updateView();
                }
            }
        }
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        // No duplicate check is made; every attach adds a new entry.
        fragmentRefs.add(new WeakReference<>(fragment));
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each live book list redraws itself for the new configuration; other fragment types are
        // ignored.
        for (WeakReference<Fragment> ref : fragmentRefs) {
            Fragment frag = ref.get();
            if (frag != null && frag instanceof BookListFragment) {
                ((BookListFragment) frag).updateView();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drops every fragment the manager restored, so the pager adapter builds its pages afresh;
        // any failure here is swallowed.
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragmentManager.getFragments()) {
                transaction.remove(fragment);
            }
            transaction.commit();
        } catch (Exception ex) {
            //Ignore
        }
        // Fragments restored during super.onCreate were already recorded by onAttachFragment.
        // Clearing drops them, so only fragments attached from here on are tracked.
        fragmentRefs.clear();

        setContentView(R.layout.activity_tab_store);
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        enableParentActivity(true);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(tabListener);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Converts 4dp to pixels, e.g. 8px on a screen with density 2.0.
        int tabPageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(tabPageMargin);

        searchView = (SearchViewEx) findViewById(R.id.search_view);
        searchView.setHint(getString(R.string.label_hint_search_store));
        searchView.setClearOnClose(true);

        Drawable searchLogo = ContextCompat.getDrawable(this, R.drawable.ic_search_logo);
        searchLogo.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        searchView.setLogoIcon(searchLogo);
        searchView.setOnQueryTextListener(searchListener);

        PagerAdapter adapter = createPagerAdapter();
        viewPager.setAdapter(adapter);

        // A null adapter counts as zero pages, which skips the tab setup below.
        int count = (adapter != null) ? adapter.getCount() : 0;
        if (count > 0) {
            tabLayout.setupWithViewPager(viewPager);

            // With the limit equal to the page count, no page is destroyed when the user swipes
            // away from it.
            viewPager.setOffscreenPageLimit(count);
            // Opens on the last page, e.g. index 2 when there are three pages.
            viewPager.setCurrentItem(count - 1);

            // One page hides the tab strip; two or more show it.
            tabLayout.setVisibility(count <= 1 ? View.GONE : View.VISIBLE);
        }

        // The matching unregister happens in onDestroy.
        connectivityReceiver.register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tab_store, menu);

        MenuItem viewMenuItem = menu.findItem(R.id.menu_view);
        // The ordinal picks the icon: 0 simple, 1 full, 2 grid; any other value keeps the icon
        // from the menu resource.
        int storeViewMode = Configuration.getInstance().getStoreViewMode().ordinal();

        switch (storeViewMode) {
            case 0:
                viewMenuItem.setIcon(R.drawable.ic_action_view_simple);
                break;
            case 1:
                viewMenuItem.setIcon(R.drawable.ic_action_view_full);
                break;
            case 2:
                viewMenuItem.setIcon(R.drawable.ic_action_view_grid);
                break;
        }

        // The hint appears 500 ms after the menu is built. This method reruns on every
        // invalidateOptionsMenu, so the coachMark null check keeps a second hint from being
        // created in this activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (coachMark == null) {
                    NoorCoachMark screen = new NoorCoachMark(StoreTabActivity.this, findViewById(R.id.coach_mark_anchor), NoorCoachMark.Type.SHOW_ONE);
                    screen.addStep(findViewById(R.id.action_search), CoachMarkTargets.storeTab);
                    coachMark = screen.showCurrentStep();
                }

            }
        }, 500);
        return true;

    }

    /**
     * Stays null until the delayed task shows the hint; after that it blocks further hints.
     */
    public CoachMarkItem coachMark;

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with the register call in onCreate; an exception, such as for a receiver that
            // is not registered, is ignored.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception ex) {
            //Ignore
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        closeSearch();
        // On the first start cardViewMode is still null, so the saved mode is stored and pushed to
        // the fragments. Later starts do nothing unless the saved mode differs.
        setCardViewMode(Configuration.getInstance().getStoreViewMode());
    }

    /**
     * Returns true only when it closed an open search. Home then closes the search on the first
     * press and finishes the activity on the next.
     */
    public final boolean closeSearch() {
        if (searchView != null && searchView.isSearchOpen()) {
            searchView.close();
            return true;
        }
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!closeSearch()) {
                    finish();
                }
                return true;

            case R.id.menu_view:
                // The menu is inflated only to fill the popup; the item for the saved mode is
                // marked checked.
                MenuBuilder viewMenu = new MenuBuilder(this);
                new MenuInflater(this).inflate(R.menu.menu_list_view, viewMenu);
                QuickActionView.LayoutOrder orientation = QuickActionView.LayoutOrder.VERTICAL;
                OnActionItemClickListener listener = cardViewListener;

                switch (Configuration.getInstance().getStoreViewMode()) {
                    case FULL:
                        viewMenu.findItem(R.id.menu_view_full).setChecked(true);
                        break;
                    case GRID:
                        viewMenu.findItem(R.id.menu_view_grid).setChecked(true);
                        break;
                    case SIMPLE:
                        viewMenu.findItem(R.id.menu_view_simple).setChecked(true);
                        break;
                }
                int[] location = new int[2];
                getToolbar().getLocationOnScreen(location);

                Toolbar toolbar = getToolbar();
                // Anchor the popup at the bottom-right corner of the toolbar
                int x = location[0] + getToolbar().getWidth();
                // E.g. a toolbar at (0, 24) that is 1080 wide and 168 high puts the popup at
                // (1080, 192).
                int y = location[1] + getToolbar().getHeight();
                QuickActionView asv = new QuickActionView(StoreTabActivity.this, 1, 3);
                asv.viewType = orientation.getViewType();
                asv.populate(viewMenu);
                asv.showAtLocation(toolbar, Gravity.NO_GRAVITY, x, y);
                asv.actionListener = listener;
                asv.setOnDismissListener(null);
                return true;
            case R.id.action_search:
                // Suggestions are refreshed before the search view is tied to the toolbar item
                // that opened it.
                searchView.refreshSuggestions();
                searchView.setMenuItem(item);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Every tab selection reapplies the regular font to the whole tab strip.
            FontUtil.setTypeface(tabLayout, Font.REGULAR.getTypeface());
        }
    };

    public SearchListener searchListener = new SearchListener() {
        @Override
        public void onQueryTextChange(CharSequence queryText) {
        }

        @Override
        public boolean onQueryTextSubmit(CharSequence queryText) {
            // Passes the current page index, the query text and the search domain as extras, then
            // empties the query field.
            startActivity(new Intent(StoreTabActivity.this, StoreSearchActivity.class).putExtra("CurrentPage", viewPager.getCurrentItem()).putExtra("SearchQuery", queryText.toString()).putExtra("SearchType", searchView.getSearchDomain()));
            searchView.clearQuery();
            return true;
        }
    };
}
