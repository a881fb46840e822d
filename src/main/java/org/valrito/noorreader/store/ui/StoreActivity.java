/*
 * Hosts the store screen: a drawer activity whose tab pager shows a StoreFragment and whose search
 * bar hands submitted queries to StoreSearchActivity. onCreate clears restored fragments, wires
 * the tabs, pager and search view, registers a connectivity receiver, may show a rating prompt,
 * and asks BookModel to refresh. Store fragments are told to reload through refreshFragments, with
 * force when the network returns and without it after an account switch. The receiver registered
 * in onCreate is unregistered in onDestroy, and onStart resets the search view each time the
 * screen becomes visible.
 */
package org.valrito.noorreader.store.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.store.ui.view.SearchViewEx;

import unnamed.BookModel;
import unnamed.CancelListener;
import unnamed.ConnectivityReceiver;
import unnamed.DialogHelper;
import unnamed.DismissListener;
import unnamed.DrawerActivity;
import unnamed.DrawerHelper;
import unnamed.FontUtil;
import unnamed.LogoClickListener;
import unnamed.NetworkUtil;
import unnamed.RatePrompt;
import unnamed.SearchListener;
import unnamed.StoreFragment;
import unnamed.TabPagerAdapter;
import unnamed.UpdateClickListener;

public class StoreActivity extends DrawerActivity {

    /**
     * Starts the store with CLEAR_TOP, so an existing store instance in the task is brought
     * forward and the activities above it are finished, instead of a second copy being stacked.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, StoreActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
    }

    public static final int DEFAULT_INDEX = 0;

    public ViewPager viewPager;
    public AppBarLayout appBarLayout;
    public TabLayout tabLayout;
    public StorePagerAdapter pagerAdapter;
    public SearchViewEx searchView;

    /**
     * Submitting a query opens StoreSearchActivity with the query, the chosen search domain and
     * the current pager page, which the search screen uses as its starting page. The search view
     * is then dismissed, and returning true marks the submit as handled; typing is ignored.
     */
    public SearchListener searchListener = new SearchListener() {
        @Override
        public boolean onQueryTextSubmit(CharSequence query) {
            startActivity(
                    new Intent(StoreActivity.this, StoreSearchActivity.class)
                            .putExtra("CurrentPage", viewPager.getCurrentItem())
                            .putExtra("SearchQuery", query.toString())
                            .putExtra("SearchType", searchView.getSearchDomain()));
            searchView.dismiss();
            return true;
        }

        @Override
        public void onQueryTextChange(CharSequence newQuery) {
        }
    };

    public TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tab 1 gets the orange accent and every other tab the gray one. setTabTextColors
            // takes the unselected color first, so with tab 1 selected the unselected text is gray
            // and the selected text orange, and the reverse otherwise. The font is applied again
            // after each change.
            int inactiveColor = ContextCompat.getColor(StoreActivity.this, R.color.ratedItemGray);
            int activeColor = ContextCompat.getColor(StoreActivity.this, R.color.storeTextColorOrange);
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
     * Pages are built by position: position 0 is the store fragment and position 1 the
     * subscription one, told apart only by the "in_subscription" argument. Because getCount
     * returns 1, the pager only requests position 0 and shows one page.
     */
    public class StorePagerAdapter extends TabPagerAdapter {

        public StorePagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 fall through the switch and return null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new StoreFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("in_subscription", false);
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    fragment = new StoreFragment();

                    bundle = new Bundle();
                    bundle.putBoolean("in_subscription", true);
                    fragment.setArguments(bundle);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.store_title);

                case 1:
                    return getString(R.string.subscription);

            }
            // Positions without a title return an empty string.
            return "";
        }

        @Override
        public int getCount() {
            return 1;
        }

    }
    /**
     * force is passed unchanged to each StoreFragment, and other fragment types in the manager are
     * skipped.
     */
    public void refreshFragments(boolean force) {
        // Loop through all fragments & tell them to refresh their data
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof StoreFragment) {
                ((StoreFragment)fragment).refreshData(force);
            }
        }
    }


    /**
     * On reconnection every store fragment reloads with force set; losing the connection leaves
     * the shown data in place.
     */
    public ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(new ConnectivityReceiver.Listener() {
        @Override
        public void onConnected() {
            refreshFragments(true);
        }

        @Override
        public void onDisconnected() {
            // do nothing
        }
    });

    @Override
    public void onAccountChange(INoorAccount.AccountSwitchedEvent event) {
        super.onAccountChange(event);
        // Refreshes without force, after the base class has handled the switch.
        refreshFragments(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both extras are written onto the launching intent before super.onCreate, so they are
        // already present whenever the base class reads the intent during its own onCreate.
        getIntent()
                .putExtra("include_drawer", true)
                .putExtra("check_for_update", true);
        super.onCreate(savedInstanceState);

        // make sure list fragments are empty
        try {
            // Fragments restored from saved state are removed in one transaction so the pager
            // builds fresh pages. Any exception here is swallowed and creation continues.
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

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout2);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        FontUtil.applyFont(tabLayout, Font.REGULAR.getTypeface());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The 4 dp gap between pages is converted to pixels for this display; at a density of 2.0
        // it becomes 8 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        pagerAdapter = new StorePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the adapter's page count, 1 here, so every page the adapter
        // reports stays alive.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        tabLayout.setupWithViewPager(viewPager);

        // The tab strip is removed from layout and the app bar hidden, so the single store page
        // shows without tabs.
        tabLayout.setVisibility(View.GONE);
        appBarLayout.setVisibility(View.INVISIBLE);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.FrameLayout);
        ((AppBarLayout.LayoutParams)frameLayout.getLayoutParams()).setScrollFlags(4);

        searchView = (SearchViewEx) findViewById(R.id.searchView);
        searchView.setClearOnClose(true);

        String hint = getString(R.string.help_store_search);
        String secondaryHint = getString(R.string.search_hint);
        searchView.closedHint = hint;
        searchView.openHint = secondaryHint;
        searchView.setHint(hint);

        searchView.setOnQueryTextListener(searchListener);

        searchView.setOnLogoClickListener(new LogoClickListener() {
            @Override
            public void onLogoClick() {
                // open the navigation drawer if it is set up
                DrawerHelper drawerHelper = getDrawer();
                // The drawer opens only when both the layout and its slider view exist; otherwise
                // a logo click does nothing.
                DrawerLayout drawerLayout = drawerHelper.drawerLayout;
                if (drawerLayout != null && drawerHelper.sliderView != null) {
                    drawerLayout.openDrawer(drawerHelper.drawerGravity);
                }
            }
        });

        connectivityReceiver.register(this);

        if (NetworkUtil.isOnline(this)) {
            // the prompt waits for enough launches or for the interval to pass
            boolean showPrompt = true;
            if (!RatePrompt.optOut) {
                if (RatePrompt.launchTimes < RatePrompt.config.launchTimes) {
                    long interval = TimeUnit.DAYS.toMillis(RatePrompt.config.installDays);
                    if (new Date().getTime() - RatePrompt.installDate.getTime() < interval
                            || new Date().getTime() - RatePrompt.askLaterDate.getTime() < interval) {
                        showPrompt = false;
                    }
                }
            } else {
                showPrompt = false;
            }
            if (showPrompt) {
                // A new dialog is built only when no earlier dialog is still referenced, so
                // repeated creations do not stack prompts. The weak reference lets a discarded
                // dialog be collected, and one listener handles all three buttons.
                WeakReference<AlertDialog> dialogRef = RatePrompt.dialogRef;
                if (dialogRef == null || dialogRef.get() == null) {
                    UpdateClickListener clickListener = new UpdateClickListener(this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.PromptDialogTheme);
                    builder.setMessage(R.string.prompt_message);
                    builder.setPositiveButton(R.string.prompt_positive, clickListener);
                    builder.setNegativeButton(R.string.prompt_negative, clickListener);
                    builder.setNeutralButton(R.string.prompt_neutral, clickListener);
                    DialogHelper.applyTitle(builder, getString(R.string.prompt_title));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Styling is applied after show(), once the dialog's views have been created.
                    DialogHelper.applyStyle(dialog);
                    dialog.setOnCancelListener(new CancelListener(this));
                    dialog.setOnDismissListener(new DismissListener());
                    RatePrompt.dialogRef = new WeakReference<>(dialog);
                }
            }
        }

        // BookModel is refreshed on every creation, whether or not the prompt was shown.
        BookModel.getInstance().refresh();
    }

    @Override
    public int getDrawerActionId() {
        return R.id.nav_store;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering, such as for a receiver that is not registered, is
            // ignored.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the screen becomes visible, for example on return from the search screen, the
        // search view is closed and its suggestions reloaded.
        searchView.close();
        searchView.refreshSuggestions();
    }

}
