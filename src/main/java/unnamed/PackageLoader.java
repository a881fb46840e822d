/*
 * Fetches a whole package in one request, returning its books as the list and keeping the package
 * itself in series.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ScheduledFuture;

import org.valrito.noorreader.store.StoreService;

import retrofit2.Call;

/**
 * Loads a package: its books as the list, the package itself kept in series for the basket.
 */
public class PackageLoader extends StoreLoader<BookManager> {
    public final String packageId;
    public BookSeries series;

    public PackageLoader(Context context, String packageId) {
        super(context);
        this.packageId = packageId;
    }

    @Override
    public LoaderResult<BookManager> loadPage(int offset, int pageSize) {
        StoreService service = StoreService.getInstance();
        // offset and pageSize are not used: the request carries only the params from
        // beginStoreAction plus PackageID.
        StoreService.QueryParams params = MessageBuilder.beginStoreAction(service, service);
        params.params.put("PackageID", packageId);
        Call<ApiResponse<BookSeries>> call = service.bookApi.getPackage(params.params);
        ScheduledFuture<?> limit = limit(call);
        ApiResponse<BookSeries> response = service.executeResult(call);
        // The future from limit is cancelled once the call has returned, without interrupting it;
        // a null from limit is skipped.
        if (limit != null) {
            limit.cancel(false);
        }
        if (response.hasError() || response.getData() == null) {
            return new LoaderResult<BookManager>(response.getCode(), response.getMessage());
        }
        series = response.getData();
        List<BookManager> books = series.getBooks();
        // maxCount becomes the number of books, 0 when the package has no list, though that null
        // list is still handed to LoaderResult.
        maxCount = books != null ? books.size() : 0;
        return new LoaderResult<BookManager>(books);
    }
}
