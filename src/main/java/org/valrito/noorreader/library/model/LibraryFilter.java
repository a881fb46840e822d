package org.valrito.noorreader.library.model;

import java.util.EnumMap;

/**
 * The conditions and ordering of a library query (LibraryDataProvider.queryBooks).
 */
public class LibraryFilter {

    public enum Filter {
        PUBLISHER, AUTHOR, RATE, OWNER, SUBJECT, SHELF, ORDER_BY, SEARCH_PHRASE_SUBJECT, SEARCH_PHRASE_AUTHOR
    }

    public enum OrderBy { TITLE, AUTHOR, READ_DATE, IMPORT_DATE }

    public final EnumMap<Filter, Object> filters = new EnumMap<>(Filter.class);

    public LibraryFilter set(Filter filter, Object value) {
        filters.put(filter, value);
        return this;
    }

    public Object get(Filter filter) {
        return filters.get(filter);
    }

    public Object getValue(Filter filter) {
        return get(filter);
    }
}
