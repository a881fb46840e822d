/*
 * A store loader whose pages come from the book API's package call: newParams turns the offset and
 * page size into request parameters, and execute runs the call.
 */
package unnamed;

import android.content.Context;

import org.valrito.noorreader.store.StoreService;

/**
 * Loads the store's packages.
 */
public class CardDataLoader extends StoreLoader<BaseSeries> {

    public CardDataLoader(Context context) {
        super(context);
    }

    @Override
    public LoaderResult<BaseSeries> loadPage(int offset, int pageSize) {
        return execute(StoreService.getInstance().bookApi.getPackages(newParams(offset, pageSize).params));
    }
}
