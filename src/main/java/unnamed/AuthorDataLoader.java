/*
 * Builds the store query parameters for the requested page, adds SearchText when a phrase is set,
 * and runs the getAuthors call through StoreLoader.execute.
 */
package unnamed;

import android.content.Context;

import org.valrito.noorreader.store.StoreService;

/**
 * Loads the store's authors, only those whose name matches searchPhrase when it is set.
 */
public class AuthorDataLoader extends StoreLoader<BaseSeries> {
    public String searchPhrase;

    public AuthorDataLoader(Context context) {
        super(context);
    }

    @Override
    public LoaderResult<BaseSeries> loadPage(int offset, int pageSize) {
        StoreService.QueryParams params = newParams(offset, pageSize);
        // Without a phrase the query carries no SearchText key.
        if (!StringUtils.isEmpty(searchPhrase)) {
            params.params.put("SearchText", searchPhrase);
        }
        return execute(StoreService.getInstance().bookApi.getAuthors(params.params));
    }
}
