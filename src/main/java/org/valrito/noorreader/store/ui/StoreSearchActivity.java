/*
 * Runs a store search and shows its results in a one-page pager. onCreate removes restored
 * fragments, sets up the search view with the query and type from the launching intent, and calls
 * performSearch, which every later submit also calls. performSearch creates the pager adapter on
 * its first call. After that, a change of search type swaps the page's fragment through
 * getItemPosition and getItem, while a repeat of the same type pushes the new query into the
 * existing fragments' loaders and reloads them. A connectivity receiver reloads result fragments
 * when the network returns.
 */
package org.valrito.noorreader.store.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.search.SearchType;
import org.valrito.noorreader.store.model.SeriesFilter;
import org.valrito.noorreader.store.ui.view.SearchViewEx;
import org.valrito.noorreader.util.AnalyticsUtil;

import unnamed.AuthorDataLoader;
import unnamed.BaseActivity3;
import unnamed.BookListFragment;
import unnamed.ConnectivityReceiver;
import unnamed.FontUtil;
import unnamed.ItemListener;
import unnamed.SearchListener;
import unnamed.SeriesItemListener;
import unnamed.SeriesLoader;
import unnamed.PersianTextUtils;
import unnamed.SubscriptionSearchFragment;

public class StoreSearchActivity extends BaseActivity3 {

    public ViewPager viewPager;
    public StoreSearchPagerAdapter pagerAdapter;
    public SearchViewEx searchView;
    public AppBarLayout appBarLayout;
    public TabLayout tabLayout;

    /**
     * performSearch sets searchType and searchQuery before notifyDataSetChanged. getItem and
     * getItemPosition read them and expect searchType to be set.
     */
    public class StoreSearchPagerAdapter extends FragmentStatePagerAdapter {
        public Context context;
        public FragmentManager fragmentManager;
        public SearchType searchType;
        public String searchQuery;

        public StoreSearchPagerAdapter(Context context, FragmentManager fm) {

            super(fm);
            fragmentManager = fm;
            this.context = context;
        }

        @Override
        public int getCount() {
            // No page is shown until a search type is set, and exactly one page after that.
            return searchType != null ? 1 : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // keep the fragments of the current search type, recreate the rest
            switch (searchType.ordinal()) {
                // Returning -1 (POSITION_UNCHANGED) keeps a fragment whose class matches the
                // current type's ordinal: BookListFragment for 1, SubscriptionSearchFragment for
                // 2. Everything else gets -2 (POSITION_NONE), so the pager removes it and asks
                // getItem for a replacement. Example: after switching from ordinal 1 to 2, the old
                // BookListFragment answers -2 and a SubscriptionSearchFragment is built in its
                // place.
                case 1:
                    if (object instanceof BookListFragment)
                        return -1;
                    break;
                case 2:
                    if (object instanceof SubscriptionSearchFragment) {
                        return -1;
                    }
                    break;
            }
            return -2;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            switch (i) {
                case 0:
                    return this.context.getString(R.string.store_title);

                case 1:
                    return this.context.getString(R.string.subscription);

            }

            return "";
        }

        @Override
        public Fragment getItem(int i) {

            // Any ordinal other than 1 or 2 returns null. Position 1 would be the subscription
            // variant, but with getCount at most 1 only position 0 is requested.
            boolean inSubscription = false;
            switch (searchType.ordinal()) {
                case 1:
                    inSubscription = i == 1 ? true : false;

                    BookListFragment listFragment = BookListFragment.newInstance(inSubscription);
                    listFragment.tag = "StoreSearchActivity";
                    listFragment.setCardViewMode(Configuration.CardViewMode.FULL);
                    // The item listener carries the query and the list background color into the
                    // fragment.
                    ItemListener itemListener = new ItemListener();

                    itemListener.backgroundColor = ContextCompat.getColor(this.context, R.color.storeListBackground);
                    itemListener.setQuery(searchQuery);
                    listFragment.itemListener = itemListener;

                    // The loader gets the subscription theme only for position 1; position 0 uses
                    // the adapter's context as it is.
                    Context context = i == 0 ? this.context : new ContextThemeWrapper(this.context, R.style.Theme_Reader_Subscription);

                    SeriesLoader loader = new SeriesLoader(context);
                    // The query becomes the loader's search-phrase filter, and a listener keyed by
                    // the loader id reports back to this adapter with the page index.
                    loader.filter.addFilter(SeriesFilter.Filter.SEARCH_PHRASE, searchQuery);
                    loader.registerListener(loader.getId(), new SeriesItemListener(this, i));
                    listFragment.setDataLoader(loader);
                    return listFragment;
                case 2:
                    inSubscription = i == 1 ? true : false;
                    SubscriptionSearchFragment subscriptionSearchFragment = new SubscriptionSearchFragment();

                    Bundle args = new Bundle();
                    args.putBoolean("in_subscription", inSubscription);
                    subscriptionSearchFragment.setArguments(args);

                    ItemListener itemListenerSubscription = new ItemListener();
                    itemListenerSubscription.backgroundColor = ContextCompat.getColor(ReaderApp.appContext, R.color.storeListBackground);
                    itemListenerSubscription.setQuery(searchQuery);
                    subscriptionSearchFragment.itemListener = itemListenerSubscription;

                    Context contextSubscription = i == 0 ? this.context : new ContextThemeWrapper(this.context, R.style.Theme_Reader_Subscription);

                    // Ordinal 2 uses an author loader, with the query set as its search phrase
                    // rather than as a filter.
                    AuthorDataLoader loaderAuthor = new AuthorDataLoader(contextSubscription);
                    loaderAuthor.registerListener(loaderAuthor.getId(), new SeriesItemListener(this, i));
                    loaderAuthor.searchPhrase = searchQuery;

                    subscriptionSearchFragment.setDataLoader(loaderAuthor);
                    return subscriptionSearchFragment;
                default:
                    break;
            }

            return null;
        }

        /**
         * A negative totalCount means the count is not known yet, and the title is shown without
         * it. Example: a count of 12 appends " (12)", padded by PersianTextUtils.
         */
        public CharSequence getTitleWithCount(int i, int totalCount) {
            String output = "";
            CharSequence title = getPageTitle(i);

            if (totalCount >= 0) {
                String count = " (" + totalCount + ")";
                output = PersianTextUtils.pad(count, -1);
            }

            return title + output;
        }
    }

    public SearchListener searchListener = new SearchListener() {
        @Override
        public boolean onQueryTextSubmit(CharSequence query) {
            // Later submits take the same path as the first search, using the domain currently
            // chosen in the search view.
            performSearch(query.toString(), searchView.getSearchDomain());
            return true;
        }

        @Override
        public void onQueryTextChange(CharSequence newQuery) {
        }
    };

    /**
     * Logs a "search" analytics event with the term and the type name, records the query in
     * history, and makes the search view show the type. When called from onCreate it must run
     * after viewPager, tabLayout and appBarLayout are assigned, because the first call uses them.
     */
    public final void performSearch(final String query, final SearchType searchType) {
        String category = searchType.name();
        Bundle bundle = new Bundle();
        bundle.putString("search_term", query);
        bundle.putString("item_category", category);
        AnalyticsUtil.analytics.logEvent("search", bundle);

        Configuration.getInstance().addSearchHistory(query, searchType);
        searchView.setSearchType(searchType);

        // The adapter is created on the first search only. The tab strip is then hidden and the
        // app bar made invisible, as on the store screen.
        if (pagerAdapter == null) {
            pagerAdapter = new StoreSearchPagerAdapter(this, getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.INVISIBLE);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.FrameLayout);
            ((AppBarLayout.LayoutParams)frameLayout.getLayoutParams()).setScrollFlags(4);
        }

        // A new type replaces the page: the adapter takes the type and query, and
        // notifyDataSetChanged triggers getItemPosition, which discards fragments of the old type.
        if (pagerAdapter.searchType != searchType) {
            pagerAdapter.searchType = searchType;
            pagerAdapter.searchQuery = query;
            pagerAdapter.notifyDataSetChanged();
        } else {
            // The same type reuses the fragments in place. Each fragment's loader gets the new
            // phrase, its item listener gets the query (a null query is stored as ""), and its
            // adapter reloads without force. Every fragment in the manager is cast to the type's
            // fragment class.
            List<Fragment> fragments = pagerAdapter.fragmentManager.getFragments();

            switch (pagerAdapter.searchType.ordinal()) {
                case 1:
                    for (Fragment fragment : fragments) {
                        BookListFragment listFragment = (BookListFragment) fragment;
                        if (listFragment.getDataLoader() != null)
                            ((SeriesLoader) listFragment.getDataLoader()).filter.addFilter(SeriesFilter.Filter.SEARCH_PHRASE, query);
                        listFragment.itemListener.query = query == null ? "" : query;
                        listFragment.reloadAdapter(false);
                    }
                    break;
                case 2:
                    for (Fragment fragment : fragments) {
                        SubscriptionSearchFragment subscriptionFragment = (SubscriptionSearchFragment) fragment;
                        if (subscriptionFragment.getDataLoader() != null)
                            ((AuthorDataLoader) subscriptionFragment.getDataLoader()).searchPhrase = query;
                        subscriptionFragment.itemListener.query = query == null ? "" : query;
                        subscriptionFragment.reloadAdapter(false);
                    }
                    break;
                default:
                    break;
            }
        }
        // This notify runs on both branches. Suggestions, turned off in onCreate, are enabled once
        // a search has run.
        pagerAdapter.notifyDataSetChanged();
        searchView.setSuggestionEnabled(true);
    }

    public TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Same coloring as the store screen: with tab 1 selected the text and indicator are
            // orange, with any other tab gray.
            int inactiveColor = ContextCompat.getColor(StoreSearchActivity.this, R.color.ratedItemGray);
            int activeColor = ContextCompat.getColor(StoreSearchActivity.this, R.color.storeTextColorOrange);
            if (tab.getPosition() == 1) {
                tabLayout.setTabTextColors(inactiveColor, activeColor);
                tabLayout.setSelectedTabIndicatorColor(activeColor);
            } else {
                tabLayout.setTabTextColors(activeColor, inactiveColor);
                tabLayout.setSelectedTabIndicatorColor(inactiveColor);
            }
            FontUtil.applyFont(tabLayout, Font.REGULAR.getTypeface());
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }
    };

    /**
     * When the network returns, book list and subscription search fragments reload with force set;
     * other fragments are left as they are.
     */
    public ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(new ConnectivityReceiver.Listener() {
        @Override
        public void onConnected() {
            refreshFragments();
        }

        @Override
        public void onDisconnected() {
            // do nothing
        }
        private void refreshFragments() {
            // Loop through all fragments & tell them to refresh their data
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof BookListFragment) {
                    BookListFragment headerListFragment = (BookListFragment)fragment;
                    headerListFragment.reloadAdapter(true);
                }
                else
                    if(fragment instanceof SubscriptionSearchFragment){
                        SubscriptionSearchFragment subscriptionSearchFragment = (SubscriptionSearchFragment)fragment;
                        subscriptionSearchFragment.reloadAdapter(true);
                    }
            }
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The window background is set to the transparent color resource.
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        // make sure list fragments are empty
        try {
            // Fragments restored from an earlier instance are removed so the pager builds new
            // pages from the intent's query; any failure here is ignored.
            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            List<Fragment> fragments = fm.getFragments();
            for (Fragment fragment : fragments) {
                fragmentTransaction.remove(fragment);
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
        }


        setContentView(R.layout.activity_store);

        String searchQuery = getIntent().getStringExtra("SearchQuery");
        SearchType defaultType = (SearchType) getIntent().getSerializableExtra("SearchType");

        // The type falls back to BOOK_TITLE when the intent has no "SearchType" extra.
        if (defaultType == null)
            defaultType = SearchType.BOOK_TITLE;

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout2);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);


        searchView = (SearchViewEx) findViewById(R.id.searchView);
        // Both the closed and the open hint use the same string on this screen.
        String hint = getString(R.string.search_hint);
        String secondaryHint = getString(R.string.search_hint);
        searchView.closedHint = hint;
        searchView.openHint = secondaryHint;
        searchView.setHint(hint);
        // The incoming query is placed in the search view, which is then shown closed.
        searchView.setText(searchQuery);
        searchView.close();

        Drawable logoIcon = ContextCompat.getDrawable(this, R.drawable.ic_book_store);
        logoIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        searchView.setLogoIcon(logoIcon);
        searchView.setOnQueryTextListener(searchListener);
        searchView.setSearchType(defaultType);
        // Suggestions stay off until performSearch finishes its first run.
        searchView.setSuggestionEnabled(false);

        // The first search runs with the intent's query. The pager then moves to "CurrentPage",
        // which the store screen sets to its own current page and which defaults to 0.
        performSearch(searchQuery, defaultType);
        viewPager.setCurrentItem(getIntent().getIntExtra("CurrentPage", 0));

        // Tapping the logo closes the screen, as back does.
        searchView.setOnLogoClickListener(this::finish);
        connectivityReceiver.register(this);
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly, without the superclass's handling.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions from unregistering are swallowed, so destruction always completes.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
        }
    }
}
