/*
 * Shows one LibraryFragment limited to a subject or an owner passed in the intent. onCreate builds
 * the LibraryFilter from the "subject" extra, or from "owner" when there is no subject, and sets
 * the title to match. SeriesPagerAdapter then hands that same filter to the fragment through a
 * LibraryFilterArgs loader.
 */
package org.valrito.noorreader.library.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.lang.reflect.Field;

import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.library.model.LibraryFilter;

import unnamed.LibraryFilterArgs;
import unnamed.OwnerItem;
import unnamed.SubjectItem;
import unnamed.ToolbarActivity;

public class LibrarySeriesActivity extends ToolbarActivity {

    public static final int DEFAULT_POSITION;

    static {
        DEFAULT_POSITION = 0;
    }

    /**
     * Set in onCreate and shared with the fragment's loader. Whether it has a SUBJECT value also
     * decides the fragment's tag.
     */
    public LibraryFilter filter;

    @Override
    public PagerAdapter createPagerAdapter() {
        return new SeriesPagerAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Put on the intent before super.onCreate runs, so the base class sees it during its own
        // setup.
        getIntent().putExtra("include_search_toolbar", true);
        super.onCreate(savedInstanceState);
        enableParentActivity(true);
        filter = new LibraryFilter();
        SubjectItem data = (SubjectItem) getIntent().getSerializableExtra("subject");
        if (data != null) {
            setTitle(data.title);
            filter.set(LibraryFilter.Filter.SUBJECT, data.id);
        } else {
            OwnerItem owner = (OwnerItem) getIntent().getSerializableExtra("owner");
            if (owner != null) {
                setTitle(owner.title);
                filter.set(LibraryFilter.Filter.OWNER, owner.id);
            } else {
                // With neither extra, the activity finishes, although the rest of onCreate still
                // runs.
                finish();
            }
        }

        //enable MARQUEE on TITLE
        try {
            // Reflection on the toolbar's private mTitleTextView makes a long title one scrolling
            // marquee line that repeats without end (-1). Any exception leaves the title as it
            // was.
            Class<?> toolbarClass = getToolbar().getClass();
            Field mTitleTextViewField = toolbarClass.getDeclaredField("mTitleTextView");
            mTitleTextViewField.setAccessible(true);
            TextView mTitleTextView = (TextView) mTitleTextViewField.get(getToolbar());
            mTitleTextView.setSingleLine(true);
            mTitleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mTitleTextView.setFocusable(true);
            mTitleTextView.setMarqueeRepeatLimit(-1);
            mTitleTextView.setHorizontallyScrolling(true);
            mTitleTextView.setFocusableInTouchMode(true);
            mTitleTextView.setFreezesText(true);
        } catch (Exception e) {
        }
    }

    public class SeriesPagerAdapter extends FragmentPagerAdapter {
        public SeriesPagerAdapter() {
            super(LibrarySeriesActivity.this.getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            // The pager has a single page with an empty title.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new loader and fragment. The loader holds a reference to the
            // activity's filter object, not a copy.
            LibraryFilterArgs l = new LibraryFilterArgs(LibrarySeriesActivity.this);
            l.filter = filter;
            GeneralDynamicFragment fragment = new LibraryFragment();
            if (filter.get(LibraryFilter.Filter.SUBJECT) != null)
                fragment.tag = "LibraryMaster_SUBJECT";
            else fragment.tag = "LibraryMaster_OWNER";

            fragment.setDataLoader(l);
            return fragment;
        }
    }
}
