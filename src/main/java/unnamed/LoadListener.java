/*
 * Each callback carries the loader id, so one listener can tell several loaders apart.
 * Implementations override only the events they care about; the rest do nothing.
 */
package unnamed;

import java.util.List;

/**
 * Receives the load events of a {@link LoaderRecyclerAdapter}; each event has an empty default.
 */
public interface LoadListener<D> {

    default void onLoadStarted(int loaderId) {
    }

    /**
     * Called with one loaded page; pageSize is the size the loader asked for.
     */
    default void onLoadFinished(int loaderId, int pageSize, List<D> items) {
    }

    default void onLoadFailed(int loaderId, int errorCode, String message) {
    }

    default void onLoadCanceled(int loaderId) {
    }

    /**
     * Called when the adapter drops its data to load again from the start.
     */
    default void onReset() {
    }
}
