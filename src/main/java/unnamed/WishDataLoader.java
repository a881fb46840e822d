/*
 * Paged StoreLoader for one wish list type. Each page comes from StoreService.fetchMyBooks, and a
 * good ListResult also records the server's total count in maxCount.
 */
package unnamed;

import android.content.Context;

import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.WishingListType;

/**
 * Loads one part of the visitor's wish list.
 */
public class WishDataLoader extends StoreLoader<BookManager> {
    public final WishingListType type;

    public WishDataLoader(Context context, WishingListType type) {
        super(context);
        this.type = type;
    }

    @Override
    public LoaderResult<BookManager> loadPage(int offset, int pageSize) {
        LoaderResult<BookManager> result = StoreService.getInstance().fetchMyBooks(type, offset, pageSize);
        // Only an error-free ListResult updates maxCount, so a failed page keeps the last known
        // total.
        if (result instanceof ListResult && !((ListResult<BookManager>) result).hasError()) {
            maxCount = ((ListResult<BookManager>) result).getCount();
        }
        // A null reply becomes an error ListResult, so callers never receive null.
        return result != null ? result : ListResult.<BookManager>error(0, 0, null);
    }
}
