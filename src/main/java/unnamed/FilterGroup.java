/*
 * Collects FilterItems into one Lucene TermsFilter that passes a document holding any of the
 * items' terms. The built filter is cached in builtFilter. Items added after the first toFilter
 * call are ignored until builtFilter is set back to null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.lucene.index.Term;
import org.apache.lucene.queries.TermsFilter;
import org.apache.lucene.search.Filter;

/**
 * The filter items of a search; a document passes when it meets any of them.
 */
public class FilterGroup {

    public LinkedList<FilterItem> items = new LinkedList<>();
    public Filter builtFilter;

    /**
     * Builds the Lucene filter on first use; clearing builtFilter makes it build again.
     */
    public Filter toFilter() {
        if (builtFilter == null) {
            List<Term> terms = new ArrayList<>(items.size());
            for (FilterItem item : items) {
                terms.add(item.toTerm());
            }
            builtFilter = new TermsFilter(terms);
        }
        return builtFilter;
    }
}
