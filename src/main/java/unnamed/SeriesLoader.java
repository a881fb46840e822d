/*
 * A paged loader of the store's books. Each page comes from StoreService with the current filter
 * and the subscription flag. A page without error sets maxCount to the total count the store
 * reports.
 */
package unnamed;

import android.content.Context;

import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.SeriesFilter;

/**
 * Loads the store's books that match a filter; in a subscription screen only the books readable
 * with the subscription.
 */
public class SeriesLoader extends StoreLoader<BookManager> {
    public SeriesFilter filter = new SeriesFilter();
    public final boolean inSubscription;

    public SeriesLoader(Context context) {
        super(context);
        inSubscription = LibraryViewUtils.getBooleanThemeAttr(context);
    }

    @Override
    public LoaderResult<BookManager> loadPage(int offset, int pageSize) {
        LoaderResult<BookManager> result = StoreService.getInstance().searchBooks(offset, pageSize, filter, inSubscription);
        // Only a successful ListResult moves maxCount; an error page keeps the last known total.
        if (result instanceof ListResult && !((ListResult<BookManager>) result).hasError()) {
            maxCount = ((ListResult<BookManager>) result).getCount();
        }
        // A null answer becomes an error result, so the loader never returns null.
        return result != null ? result : ListResult.<BookManager>error(0, 0, null);
    }
}
