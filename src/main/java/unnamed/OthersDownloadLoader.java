/*
 * Fetches one page of the books that were also downloaded alongside a given book, from the store's
 * book API.
 */
package unnamed;

import android.content.Context;

import org.valrito.noorreader.store.StoreService;

/**
 * Loads the books that visitors who downloaded one book downloaded as well.
 */
public class OthersDownloadLoader extends StoreLoader<BookManager> {
    public final String bookId;

    public OthersDownloadLoader(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    public LoaderResult<BookManager> loadPage(int offset, int pageSize) {
        StoreService.QueryParams params = newParams(offset, pageSize);
        // The params built from offset and pageSize get BookID added, naming the book whose other
        // downloads are asked for.
        params.params.put("BookID", bookId);
        return execute(StoreService.getInstance().bookApi.getOthersDownload(params.params));
    }
}
