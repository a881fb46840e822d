/*
 * Extends a material search view with a spinner that picks the search domain, book title or book
 * author. initViews wires the spinner adapter, the font and an open/close listener, then sets
 * BOOK_TITLE, which builds the first suggestions adapter. While the search is open the spinner and
 * divider are hidden, and the hint switches between openHint and closedHint. Every domain change
 * passes through setSearchType: it syncs the spinner, rebuilds suggestions and reruns an open,
 * non-empty query, and spinner picks route back into it.
 */
package org.valrito.noorreader.store.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.search.SearchType;

import unnamed.DomainSpinnerAdapter;
import unnamed.SearchSuggestionAdapter;
import unnamed.SearchSuggestionListener;
import unnamed.StringUtils;
import unnamed.MaterialSearchView;
import unnamed.OpenCloseListener;

public class SearchViewEx extends MaterialSearchView {
    public ArrayAdapter<SearchType> domainAdapter;
    public DomainSpinnerAdapter<SearchType> spinnerAdapter;
    /**
     * Starts null, so the BOOK_TITLE call at the end of initViews counts as a change.
     */
    public SearchType searchType;
    public Spinner domainSpinner;
    public View domainDivider;
    public CharSequence openHint;
    public CharSequence closedHint;
    public boolean suggestionsEnabled = true;

    public SearchViewEx(Context context) {
        super(context);
        initViews();
    }

    public SearchViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * @return Selected search type domain.
     */
    public SearchType getSearchDomain() {
        // Null until a domain adapter is set; after that, the item at the spinner's selected
        // position.
        return domainAdapter != null ? domainAdapter.getItem(
                domainSpinner.getSelectedItemPosition()) : null;
    }

    public final void initViews() {
        domainSpinner = (Spinner) findViewById(R.id.domainSpinner);
        domainDivider = findViewById(R.id.domainDivider);
        findViewById(R.id.searchView);
        final List<SearchType> domains = Arrays.asList(
                SearchType.BOOK_TITLE, SearchType.BOOK_AUTHOR);
        spinnerAdapter = new DomainSpinnerAdapter<SearchType>(getContext(),
                R.layout.spinner_search_domain_row, domains);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_search_domain);
        setDomainSpinnerAdapter(spinnerAdapter);
        setTextFont(Font.REGULAR.getTypeface());

        // openHint and closedHint are read at each open or close, so values assigned after
        // construction still take effect.
        setOnOpenCloseListener(new OpenCloseListener() {
            @Override
            public void onOpen() {
                setHint(openHint);
                setHintColor(ContextCompat.getColor(getContext(),
                        R.color.content_text_color));
                domainSpinner.setVisibility(GONE);
                domainDivider.setVisibility(GONE);
            }

            @Override
            public void onClose() {
                setHint(closedHint);
                setHintColor(ContextCompat.getColor(getContext(), R.color.primary_light));
                domainSpinner.setVisibility(VISIBLE);
                domainDivider.setVisibility(VISIBLE);
            }
        });

        // Runs after setDomainSpinnerAdapter, so the spinner and its adapter are in place for the
        // sync inside setSearchType.
        setSearchType(SearchType.BOOK_TITLE);
    }

    public void refreshSuggestions() {
        if (suggestionsEnabled) {
            SearchSuggestionAdapter suggestionsAdapter =
                    new SearchSuggestionAdapter(getContext());
            suggestionsAdapter.searchType = searchType;
            // Starts a filter pass with an empty constraint right away, before anything is typed.
            suggestionsAdapter.getFilter().filter("");
            suggestionsAdapter.selectionListener = new SearchSuggestionListener.SelectionListener() {
                @Override
                public void itemSelected(String suggestion) {
                    setQuery(suggestion, true);
                }
            };
            setAdapter(suggestionsAdapter);
        } else
            setAdapter(null);
    }

    /**
     * Returns false and does nothing when the type is unchanged. The field is set before the
     * spinner is moved, so the onItemSelected callback that setSelection triggers finds the same
     * type and returns at once instead of looping. A null type skips the spinner sync but still
     * rebuilds suggestions.
     */
    public boolean setSearchType(SearchType searchType) {
        if (this.searchType != searchType) {
            this.searchType = searchType;
            if (domainAdapter != null && searchType != null) {
                // Skips setSelection when the spinner already shows this type, as when the call
                // came from the spinner itself.
                if (!searchType.equals(domainSpinner.getSelectedItem())) {
                    domainSpinner.setSelection(
                            domainAdapter.getPosition(searchType));
                }
            }
            refreshSuggestions();
            // Reruns the current query under the new domain, but only when the search is open and
            // the query is not empty.
            if (isSearchOpen() && StringUtils.isNotEmpty(getQuery()))
                setQuery(getQuery(), true);
            return true;
        }
        return false;
    }

    public void setDomainSpinnerAdapter(final ArrayAdapter<SearchType> adapter) {
        domainAdapter = adapter;
        domainSpinner.setAdapter(adapter);
        domainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picks made by the user enter the same path as changes made in code; picking the
                // current type again returns false.
                setSearchType(adapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void setHint(int resId) {
        // Resolves the resource to text, so every hint goes through the CharSequence overload.
        setHint(getContext().getString(resId));
    }

    public void setSuggestionEnabled(boolean suggestionEnabled) {
        // Suggestions are rebuilt only when the flag actually changes.
        if (suggestionsEnabled != suggestionEnabled) {
            suggestionsEnabled = suggestionEnabled;
            refreshSuggestions();
        }
    }

}
