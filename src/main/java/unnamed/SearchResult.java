/*
 * A list of facet hits, each a label with a count, iterable directly in a for-each loop. iterator
 * is the list's own, so changing hits while iterating fails as an ArrayList iterator does.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Facet counts of a search: each hit is a facet value with the number of matching documents.
 */
public class SearchResult implements Iterable<SearchResult.SearchHit> {

    public final List<SearchHit> hits = new ArrayList<>();

    @Override
    public Iterator<SearchHit> iterator() {
        return hits.iterator();
    }

    public class SearchHit {
        public String label;
        public int count;
    }
}
