/*
 * Each page request starts from newParams for the given offset and size and goes to the book API's
 * getSubjects; execute applies the timeout and records the total count.
 */
package unnamed;

import android.content.Context;

import org.valrito.noorreader.store.StoreService;

/**
 * Loads the store's subjects with the number of books each holds.
 */
public class SubjectDataLoader extends StoreLoader<OwnerItem> {

    public SubjectDataLoader(Context context) {
        super(context);
    }

    @Override
    public LoaderResult<OwnerItem> loadPage(int offset, int pageSize) {
        return execute(StoreService.getInstance().bookApi.getSubjects(newParams(offset, pageSize).params));
    }
}
