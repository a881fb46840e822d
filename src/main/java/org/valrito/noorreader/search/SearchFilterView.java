/*
 * Drawer panel that lists search filters as checkboxes under sticky group headers. loadFilters
 * builds the ordered option list (all, favorites, the given BOOK options, then catalog subjects)
 * and resets the checked state and the adapter. setFilters ticks the options that match a given
 * list, getFilters reads the ticked ones back, and the apply button hands them to
 * OnFilterListener. Checked state lives in a SparseBooleanArray keyed by list position, so it
 * stays valid only while the filters list it was built against is unchanged.
 */
package org.valrito.noorreader.search;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.valrito.android.widget.CheckedTextViewEx;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.search.service.SearchFilter;
import org.valrito.noorreader.search.service.SearchFilter.FilterOption;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import unnamed.CollectionUtils;
import unnamed.FilterItemClickListener;
import unnamed.Shelf;
import unnamed.ShelfSeries;
import unnamed.SubjectItem;

public class SearchFilterView extends LinearLayout {
    public static final int DEFAULT_INDEX = 0;
    public List<FilterOption> filters;
	/**
	 * Keyed by position in filters; an absent key means unchecked.
	 */
	public SparseBooleanArray checkedStates;
    public StickyListHeadersListView listView;
    public FilterAdapter adapter;
    public OnFilterListener filterListener;
    /**
     * Fires only for the apply button and only when a listener is set, passing it the ticked
     * options.
     */
    public View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.apply_button && filterListener != null) {
                filterListener.onFilter(getFilters());
            }
        }
    };

    public SearchFilterView(Context context) {
        super(context);
        init();
    }
    
    public SearchFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.searchfilterview, this);
        listView = (StickyListHeadersListView) findViewById(R.id.listview);
        // Starts with no BOOK options; a later call that passes books rebuilds the list with them.
        loadFilters(null);
        findViewById(R.id.apply_button).setOnClickListener(applyClickListener);
    }

    public void loadFilters(List<FilterOption> books){
        FilterOption all = SearchFilter.allFilter;
        List<FilterOption> options = new ArrayList<FilterOption>();
        // The shared allFilter is added first, so it always sits at position 0.
        options.add(SearchFilter.allFilter);

        // add favorites filter with the number of books on the favorites shelf
        String favoritesLabel = ReaderApp.appContext.getString(R.string.pref_favorites);
        LibraryDataProvider provider = LibraryDataProvider.getInstance();
        int favoritesCount;
        try {
            Shelf favoritesShelf = provider.getFavoriteShelf();
            // Favorites count is the number of ShelfSeries rows on the favorites shelf. On a
            // database error the count falls back to 0, which disables that option.
            favoritesCount = (int) provider.database.getDao(ShelfSeries.class).queryBuilder().where()
                    .eq("ShelfId", favoritesShelf.getShelfId()).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            favoritesCount = 0;
        }
        // Favorites is added even when its count is 0; the adapter then shows it disabled.
        options.add(new SearchFilter.FilterOption(
        		SearchFilter.Category.FAVORITES, 
        		"-2", 
        		favoritesLabel,
                favoritesCount));

        // add book options
        if (!CollectionUtils.isEmpty(books)) {
            for (FilterOption book : books) {
                // Only BOOK-category entries are taken from the argument; other categories in it
                // are dropped.
                if (book.category == SearchFilter.Category.BOOK) {
                    options.add(book);
                }
            }
        }
        // Subjects go last, which keeps all SUBJECT rows contiguous, so the grouping in
        // getHeaderId yields a single catalog section.
        for (SubjectItem subject : LibraryDataProvider.getInstance().getSubjectSummaries()) {
        	options.add(new FilterOption(SearchFilter.Category.SUBJECT, subject.id, subject.title, subject.count));
        }
        this.filters = options;
        // Fresh state and a new adapter mean every reload discards any earlier ticks.
        checkedStates = new SparseBooleanArray(filters.size());
        adapter = new FilterAdapter();
        listView.setAdapter(adapter);
    }

    public List<FilterOption> getFilters() {
        List<FilterOption> checkedFilters = 
        		new ArrayList<FilterOption>();
        for (int i = 0; i < checkedStates.size(); i++) {
            // keyAt returns positions in ascending order and entries stored as false are skipped,
            // so {0:true, 3:false, 5:true} yields filters 0 and 5 in that order.
            int position = checkedStates.keyAt(i);
            if (checkedStates.get(position, false)) checkedFilters.add(filters.get(position));
        }
        return checkedFilters;
    }

    public void setFilters(List<FilterOption> checkedFilters){
        // Clearing before matching leaves options missing from the argument unchecked; a null or
        // empty argument leaves everything unchecked.
        checkedStates.clear();
        adapter.notifyDataSetChanged();

        if (!CollectionUtils.isEmpty(checkedFilters)) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Matching relies on the list's contains, and so on FilterOption equality rather
                // than on position.
                if (checkedFilters.contains(adapter.getFilter(i))) {
                    checkedStates.put(i, true);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void setOnFilterListener(OnFilterListener listener){
        filterListener = listener;
    }
    
    public class FilterAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        @Override
        public int getCount() {
            return filters == null ? 0 : filters.size();
        }

        @Override
        public Object getItem(int position) {
            return filters.get(position);
        }

        @Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

        public FilterOption getFilter(int position) {
            return filters.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.searchfilterview_item, parent, false);
            }

            FilterOption option = filters.get(position);
            CheckedTextViewEx checkbox = (CheckedTextViewEx) view;
            // clickToggles is switched off, and clicks go to a FilterItemClickListener built from
            // this adapter, the row view and its position.
            checkbox.clickToggles = false;
            checkbox.setText(option.label);
            checkbox.setChecked(checkedStates.get(position, false));
            // BOOK options are always selectable; the others only with a positive count, so an
            // empty favorites shelf or a subject with count 0 appears disabled.
            checkbox.setEnabled(option.category == SearchFilter.Category.BOOK || option.count > 0);
            checkbox.setOnClickListener(new FilterItemClickListener(this, checkbox, position));
            return view;
        }

        @Override
        public long getHeaderId(int position) {
            // Two groups: SUBJECT rows share header 1 and all other categories share header 0.
            return filters.get(position).category.ordinal() == 
            		SearchFilter.Category.SUBJECT.ordinal() ? 1 : 0;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(
            		R.layout.searchfilterview_group_item, parent, false);
            }

            TextView label = (TextView) view;
            // The labels follow the grouping in getHeaderId: All, FAVORITES and BOOK get the
            // search header, and SUBJECT gets the catalog header.
            switch (filters.get(position).category) {
                case All:
                case FAVORITES:
                case BOOK:
                    label.setText(R.string.search_filter_header_search);
                    break;

                case SUBJECT:
                    label.setText(R.string.search_filter_header_catalog);
                    break;
            }
            return view;
        }
    }

    public interface OnFilterListener {
        public void onFilter(List<FilterOption> filters);
    }
}
