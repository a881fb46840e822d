/*
 * Singleton loader that fetches the whole wish list in one request on AsyncLoader.EXECUTOR and
 * delivers it on the main thread. It counts every StoreService.BooksEvent from EventBus as a
 * pending request. A successful load sets the count to zero and a failed one leaves it as it was,
 * so a nonzero count means the delivered data has not caught up with the latest changes.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.loader.content.Loader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.WishingListType;

/**
 * Loads the visitor's whole wish list, for its count and for the screens that show it. Every
 * change of the wish list is a request for a new load; requestCount holds those not loaded yet,
 * starting with the first load.
 */
public class WishListLoader extends Loader<ListResult<BookManager>> {
    public static WishListLoader instance;

    /**
     * Starts at 1 so that the list counts as not loaded before the first fetch; it is read and
     * written under this object's lock.
     */
    public int requestCount = 1;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that concurrent first calls create, and register on EventBus, only one
     * loader.
     */
    public static synchronized WishListLoader getInstance() {
        if (instance == null) {
            instance = new WishListLoader();
        }
        return instance;
    }

    public WishListLoader() {
        super(ReaderApp.appContext);
        // Registers at construction, so changes are counted from the moment the loader exists.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(StoreService.BooksEvent event) {
        synchronized (this) {
            requestCount++;
        }
    }

    @Override
    public void onForceLoad() {
        AsyncLoader.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final ListResult<BookManager> result = (ListResult<BookManager>) StoreService.getInstance()
                        .fetchMyBooks(WishingListType.ALL, 0, Integer.MAX_VALUE - 1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success sets the count to 0, which also clears any change counted while
                        // this fetch was in flight.
                        synchronized (WishListLoader.this) {
                            if (result != null && !result.hasError()) {
                                requestCount = 0;
                            }
                        }
                        // Delivered on failure or null as well, so observers must check for null
                        // and hasError themselves.
                        deliverResult(result);
                    }
                });
            }
        });
    }
}
