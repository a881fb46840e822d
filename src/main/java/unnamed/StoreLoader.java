/*
 * Pages of a store list are fetched through execute, which runs a Retrofit call through
 * StoreService and bounds it with a cancel scheduled on the shared TIMER. It turns a missing
 * response into an error result and, on success, records the reported count in maxCount. Every
 * registered listener receives the results, not just one. newParams builds the query that each
 * page request starts from.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.valrito.noorreader.store.StoreService;

import retrofit2.Call;

/**
 * A loader of a store list, page by page. Besides the list's adapter other listeners may follow
 * its results (a tab title showing the count, a basket taking the package); the list ends at the
 * count the store reports.
 */
public abstract class StoreLoader<D> extends AsyncLoader<D> {
    /**
     * One thread shared by all loaders; it only runs the scheduled cancels.
     */
    public static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor();

    /** Seconds a request may take; 0 keeps the client's own limits. */
    public int timeout;
    /**
     * Kept without duplicates; the id passed to registerListener is ignored.
     */
    public final List<OnLoadCompleteListener<LoaderResult<D>>> listeners = new ArrayList<>();

    public StoreLoader(Context context) {
        super(context);
    }

    @Override
    public void registerListener(int id, OnLoadCompleteListener<LoaderResult<D>> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterListener(OnLoadCompleteListener<LoaderResult<D>> listener) {
        listeners.remove(listener);
    }

    @Override
    public void deliverResult(LoaderResult<D> data) {
        // Iterates over a copy so a listener may unregister itself inside onLoadComplete without a
        // ConcurrentModificationException.
        for (OnLoadCompleteListener<LoaderResult<D>> listener : new ArrayList<>(listeners)) {
            listener.onLoadComplete(this, data);
        }
    }

    /** Cancels call once it takes longer than timeout; null when there is no limit. */
    public ScheduledFuture<?> limit(final Call<?> call) {
        // A zero or negative timeout means no limit.
        if (timeout <= 0) {
            return null;
        }
        return TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                call.cancel();
            }
        }, timeout, TimeUnit.SECONDS);
    }

    /** Runs a list request; a successful page sets the end of the list to the store's count. */
    public ListResult<D> execute(Call<ListResult<D>> call) {
        ScheduledFuture<?> limit = limit(call);
        ListResult<D> result = StoreService.getInstance().executeList(call);
        if (limit != null) {
            // The call has returned, so the pending cancel is dropped; false leaves a cancel that
            // is already running uninterrupted.
            limit.cancel(false);
        }
        if (result == null) {
            result = ListResult.error(0, 0, null);
        } else if (!result.hasError()) {
            // Only a successful page moves the end of the list; an error keeps the previous count.
            maxCount = result.getCount();
        }
        return result;
    }

    /** The parameters every store list request starts with: the visitor and client credentials. */
    public StoreService.QueryParams newParams(int offset, int pageSize) {
        StoreService service = StoreService.getInstance();
        StoreService.QueryParams params = MessageBuilder.beginStoreAction(service, service);
        // StartNumber counts from 1: offset 0 gives "1", and offset 20 with pageSize 20 gives
        // StartNumber "21" and PageSize "20".
        params.params.put("StartNumber", String.valueOf(offset + 1));
        params.params.put("PageSize", String.valueOf(pageSize));
        return params;
    }
}
