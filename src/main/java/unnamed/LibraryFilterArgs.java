/*
 * Serves the library series that match filter as pages, running the provider's query again for
 * each page request and slicing the result.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.LibraryFilter;

/**
 * Loads the library's series that match a filter, page by page.
 */
public class LibraryFilterArgs extends AsyncLoader<BookData> {
    public LibraryFilter filter;

    public LibraryFilterArgs(Context context) {
        super(context);
    }

    public LibraryFilter getFilter() {
        return filter;
    }

    @Override
    public LoaderResult<BookData> loadPage(int offset, int pageSize) {
        List<BookData> books = LibraryDataProvider.getInstance().queryBooks(filter);
        // Both ends are clamped to the list size: 25 books, offset 20 and pageSize 10 give 20..25,
        // and offset 30 gives an empty page.
        int from = Math.min(offset, books.size());
        int to = Math.min(from + pageSize, books.size());
        return new LoaderResult<>(books.subList(from, to));
    }
}
