/*
 * Library search screen that switches among content, title and author searches, each shown by its
 * own fragment in search_container on the back stack. Each search method first captures the top
 * fragment and asks the fragment manager to pop back to that search's named entry. It then either
 * reruns the query in the fragment already on top or adds a new fragment under that name. The
 * clear button toggles the filter drawer of a content or filtered search fragment and is shown
 * only for content search. The back key closes an open drawer before leaving the screen.
 */
package org.valrito.noorreader.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;

import unnamed.BaseSearchActivity;
import unnamed.FilteredSearchFragment;
import unnamed.LibraryAuthorSearchFragment;
import unnamed.LibraryBookTitleSearchFragment;
import unnamed.LibraryContentSearchFragment;
import unnamed.SearchHistoryItem;

public class LibrarySearchActivity extends BaseSearchActivity {
    public static final int DEFAULT_ID = 0;
    /**
     * Read from the launching intent's "series_id" extra; it is null when the extra is absent and
     * is passed to each new content search fragment.
     */
    public String seriesId;

    @Override
    public void setupViews() {
        // The button acts as the filter-drawer toggle and does nothing when the top fragment is
        // neither of the two filter-capable types.
        clearButton = (ImageView) findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment topFragment = findTopFragment();
                if (topFragment instanceof LibraryContentSearchFragment) {
                    LibraryContentSearchFragment contentSearchFragment = (LibraryContentSearchFragment) topFragment;
                    // Loading the fragment's applied filters first makes the drawer show the
                    // current selection, dropping any ticks left unapplied from an earlier
                    // opening.
                    contentSearchFragment.filterView.setFilters(contentSearchFragment.filters);
                    if (contentSearchFragment.drawerLayout.isDrawerOpen(contentSearchFragment.filterView))
                        contentSearchFragment.drawerLayout.closeDrawer(8388613);
                    else
                        contentSearchFragment.drawerLayout.openDrawer(8388613);
                } else if (topFragment instanceof FilteredSearchFragment) {
                    FilteredSearchFragment filteredSearchFragment = (FilteredSearchFragment) topFragment;
                    filteredSearchFragment.filterView.setFilters(filteredSearchFragment.filters);
                    if (filteredSearchFragment.drawerLayout.isDrawerOpen(filteredSearchFragment.filterView))
                        filteredSearchFragment.drawerLayout.closeDrawer(8388613);
                    else
                        filteredSearchFragment.drawerLayout.openDrawer(8388613);
                }
            }
        });
        super.setupViews();
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        seriesId = intent.getStringExtra("series_id");
    }

    @Override
    public void searchContent(String query) {
        // Captured before popping; since popBackStack is asynchronous, this still holds the
        // fragment that was shown when the search began.
        Fragment topFragment = findTopFragment();

        // Flag 0 keeps the named entry and pops only the entries above it.
        fragmentManager.popBackStack("LibraryContentSearchFragment",
        		0);

        // If content search is already on top, it is reused and searched again; otherwise a fresh
        // fragment is created.
        if (topFragment instanceof LibraryContentSearchFragment) {
            ((LibraryContentSearchFragment) topFragment).search(query);
        } else {
            showResults(SearchType.BOOK_CONTENT);

            Fragment fragment = LibraryContentSearchFragment.newInstance(query, seriesId);
            ((LibraryContentSearchFragment) fragment).searchListener = new LibraryContentSearchFragment.OnSearchListener() {
                @Override
                public void onSearchFinished(String query, int productCount) {
                    // History records only queries that found results: the stored BOOK_CONTENT
                    // list is read, updated by addToHistory and written back.
                    if (productCount > 0) {
                        LibrarySearchActivity activity = LibrarySearchActivity.this;
                        Configuration configuration = Configuration.getInstance();
                        SearchType searchType = SearchType.BOOK_CONTENT;
                        List<SearchHistoryItem> historyItems = configuration.
                                getSearchHistory(searchType);
                        activity.addToHistory(query, historyItems);
                        Configuration.getInstance().setSearchHistory(searchType, historyItems);
                    }
                }
            };

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.search_container, fragment);
            // The entry is named so that the popBackStack call above can return to it on later
            // searches.
            transaction.addToBackStack("LibraryContentSearchFragment");
            transaction.commit();
        }

        // Only content search has filters, so only it shows the button; title and author searches
        // hide it.
        clearButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void searchTitles(String query) {
        clearButton.setVisibility(View.GONE);
        Fragment topFragment = findTopFragment();

        // With flag 0, a name that is not on the stack pops nothing, so the first title search
        // leaves the stack as it is.
        fragmentManager.popBackStack("LibraryBookTitleSearchFragment",
                0);

        if (topFragment instanceof LibraryBookTitleSearchFragment) {
            ((LibraryBookTitleSearchFragment) topFragment).searchTitle(query);
        } else {
            showResults(SearchType.BOOK_TITLE);

            LibraryBookTitleSearchFragment titleSearchFragment = new LibraryBookTitleSearchFragment();

            Bundle args = new Bundle();
            args.putString("search_query", query);
            titleSearchFragment.setArguments(args);
            // Anonymous listener that overrides nothing.
            titleSearchFragment.listener = new LibraryBookTitleSearchFragment.Listener() {};

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.search_container, titleSearchFragment);
            // The entry is named by the fragment's fragmentTag, while the pop above looks up the
            // literal name, so the two must match for the pop to return to this entry.
            transaction.addToBackStack(titleSearchFragment.fragmentTag);
            transaction.commit();
        }
    }

    @Override
    public void searchTags(String query) {
        clearButton.setVisibility(View.GONE);
        Fragment topFragment = findTopFragment();

        fragmentManager.popBackStack("LibraryAuthorSearchFragment",
                0);

        if (topFragment instanceof LibraryAuthorSearchFragment) {
            ((LibraryAuthorSearchFragment) topFragment).searchAuthor(query);
        } else {
            showResults(SearchType.BOOK_AUTHOR);
            Fragment authorSearchFragment = new LibraryAuthorSearchFragment();

            Bundle args = new Bundle();
            args.putString("search_query", query);
            authorSearchFragment.setArguments(args);
            ((LibraryAuthorSearchFragment) authorSearchFragment).listener = new LibraryAuthorSearchFragment.Listener() {};

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.search_container, authorSearchFragment);
            transaction.addToBackStack("LibraryAuthorSearchFragment");
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment topFragment = findTopFragment();
        // Becomes true when a filter drawer was open and has just been closed; in that case the
        // back press is consumed.
        boolean isFilterClosed = false;

        if (topFragment instanceof LibraryContentSearchFragment) {
            LibraryContentSearchFragment contentSearchFragment = (LibraryContentSearchFragment) topFragment;
            isFilterClosed = (contentSearchFragment.drawerLayout.isDrawerOpen(contentSearchFragment.filterView));
            if (isFilterClosed)
            	contentSearchFragment.drawerLayout.closeDrawer(8388613);
        }

        // This is a separate check, so if the top fragment matches both types, this second result
        // decides.
        if (topFragment instanceof FilteredSearchFragment) {
            FilteredSearchFragment filteredSearchFragment = (FilteredSearchFragment) topFragment;
            isFilterClosed = (filteredSearchFragment.drawerLayout.isDrawerOpen(filteredSearchFragment.filterView));
            if (isFilterClosed)
            	filteredSearchFragment.drawerLayout.closeDrawer(8388613);
        }

        // The press falls through to the base class's handling only when no drawer was closed.
        if (!isFilterClosed) {
            super.onBackPressed();
        }
    }
}
