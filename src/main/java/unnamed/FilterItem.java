/*
 * Base of the filter conditions; each subclass gives the Lucene term that FilterGroup matches.
 */
package unnamed;

import org.apache.lucene.index.Term;

/**
 * One condition of a search filter.
 */
public abstract class FilterItem {

    public abstract Term toTerm();
}
