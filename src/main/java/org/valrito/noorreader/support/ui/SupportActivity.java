/*
 * Shows the user's support tickets in two swipeable tabs and adds a floating button that starts a
 * new ticket through NewThreadClickListener. Each tab is a TicketsFragment that differs only by
 * its "param1" flag. The tab layout is tied to the pager, so the pager's page titles become the
 * tab labels, and every tab selection reapplies the regular typeface to the tab strip. The pager
 * opens on the second tab.
 */
package org.valrito.noorreader.support.ui;

import android.os.Bundle;
import android.util.TypedValue;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;

import unnamed.BaseActivity3;
import unnamed.FontUtil;
import unnamed.NewThreadClickListener;
import unnamed.TabPagerAdapter;
import unnamed.TicketsFragment;

public class SupportActivity extends BaseActivity3 {

    public static final int INITIAL_TAB = 0;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public SupportActivity.SupportPagerAdapter pagerAdapter;
    public FloatingActionButton fab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        enableParentActivity(true);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // tabSelectedListener is set by a field initializer, so it already has a value when
        // onCreate registers it here.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Converts 4 dp to pixels for the screen's density, truncated to an int; for example,
        // density 2.0 gives 8 px.
        int tabMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(tabMargin);
        pagerAdapter = new SupportPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count of 2, so once both ticket lists exist they are kept
        // rather than torn down when off screen.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        // This must come after setAdapter, because the tabs and their labels are built from the
        // adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // Opens on page 1, the list built with param1 true and titled close_tickets.
        viewPager.setCurrentItem(1);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.show();
        fab.setOnClickListener(new NewThreadClickListener(this));
    }

    /**
     * Builds both ticket pages and registers itself as each fragment's listener.
     */
    public class SupportPagerAdapter extends TabPagerAdapter implements TicketsFragment.FragmentListener {

        public SupportPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 return null; a count of 2 keeps the pager from asking
            // for them.
            Fragment fragment = null;
            Bundle bundle;
            switch (position) {
                case 0:
                    fragment = new TicketsFragment();
                    bundle = new Bundle();
                    // Page 0 gets false here and page 1 gets true.
                    bundle.putBoolean("param1", false);
                    fragment.setArguments(bundle);
                    ((TicketsFragment) fragment).listener = this;
                    break;
                case 1:
                    fragment = new TicketsFragment();
                    bundle = new Bundle();
                    bundle.putBoolean("param1", true);
                    fragment.setArguments(bundle);
                    ((TicketsFragment) fragment).listener = this;
                    break;

            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.open_tickets);
                case 1:
                    return getString(R.string.close_tickets);
            }
            // Any other position gets an empty title.
            return "";
        }
    }

    public TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Reapplies the typeface to the whole tab strip on each selection; reselecting or
            // unselecting a tab does nothing.
            FontUtil.applyTypeface(tabLayout, Font.REGULAR.getTypeface());
        }
    };
}
