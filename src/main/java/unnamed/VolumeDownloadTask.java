/*
 * Background task that turns the product ids into strings and asks StoreService.fetchVolumes for
 * them with the current time. The ApiResponse goes to an optional callback on the main thread and
 * may be null or carry an error.
 */
package unnamed;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.store.StoreService;

/**
 * Asks the store for the volumes the visitor may download of some products and hands the answer
 * to its callback on the main thread.
 */
public class VolumeDownloadTask extends BackgroundTask<Void, Void, ApiResponse<VolumeList>> {
    public final List<OrderItem> products;
    /**
     * Read only in onPostExecute; when it is null, the result is dropped.
     */
    public DownloadCallback callback;

    public VolumeDownloadTask(List<OrderItem> products) {
        this.products = products;
    }

    @Override
    public ApiResponse<VolumeList> doInBackground(Void... params) {
        List<String> ids = new ArrayList<>();
        for (OrderItem product : products) {
            ids.add(String.valueOf(product.getId()));
        }
        // The timestamp is taken when doInBackground runs, not when the task is built.
        return StoreService.getInstance().fetchVolumes(ids, new Timestamp(System.currentTimeMillis()));
    }

    @Override
    public void onPostExecute(ApiResponse<VolumeList> result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
