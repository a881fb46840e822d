/*
 * Models the filter choices for a search. Each FilterOption pairs a Category with an id, a display
 * label and a count, and each Category carries an Aggregation of INCLUSIVE or EXCLUSIVE. allFilter
 * is the ready-made All option.
 */
package org.valrito.noorreader.search.service;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryDataProvider;

public class SearchFilter {
    /**
     * Built once when the class loads, so ReaderApp.appContext and LibraryDataProvider must
     * already be usable at that point. Its count is the book count at that moment and is never
     * refreshed. The id is "-1".
     */
    public static FilterOption allFilter = new FilterOption(Category.All, "-1",
            ReaderApp.appContext.getString(R.string.search_filter_all_label), LibraryDataProvider.getInstance().getBookCount());

    public enum Aggregation {
        INCLUSIVE, EXCLUSIVE
    }

    /**
     * Only SUBJECT is INCLUSIVE. All, FAVORITES and BOOK are EXCLUSIVE.
     */
    public enum Category {
        All(Aggregation.EXCLUSIVE), FAVORITES(Aggregation.EXCLUSIVE), BOOK(Aggregation.EXCLUSIVE), SUBJECT(Aggregation.INCLUSIVE);

        public Aggregation aggregation;

        Category(Aggregation aggregation) {
            this.aggregation = aggregation;
        }

        public Aggregation getAggregation() {
            return aggregation;
        }

        public boolean isExclusive() {
            return aggregation == Aggregation.EXCLUSIVE;
        }
    }

    public static class FilterOption {
        public Category category;
        public String id;
        public String label;
        public int count;

        public FilterOption(Category category, String id, String label, int count) {
            this.category = category;
            this.id = id;
            this.label = label;
            this.count = count;
        }

        @Override
        public String toString() {
            return label;
        }

        /**
         * Compares category, id and label but not count, so two options that differ only in count
         * are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof FilterOption)) return false;
            FilterOption o = (FilterOption) obj;
            return o.category == category && o.id.equals(id) && o.label.equals(label);
        }
    }
}
