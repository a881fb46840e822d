/*
 * Fetches one page of owners from the store's book API, sending only the parameters built from
 * offset and pageSize.
 */
package unnamed;

import android.content.Context;

import org.valrito.noorreader.store.StoreService;

/**
 * Loads the store's collections (the owners that books are filed under).
 */
public class OwnerDataLoader extends StoreLoader<BaseSeries> {

    public OwnerDataLoader(Context context) {
        super(context);
    }

    @Override
    public LoaderResult<BaseSeries> loadPage(int offset, int pageSize) {
        return execute(StoreService.getInstance().bookApi.getOwners(newParams(offset, pageSize).params));
    }
}
