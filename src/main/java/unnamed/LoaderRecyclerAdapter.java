/*
 * Base RecyclerView adapter fed by an AsyncLoader. startLoading notifies listeners and forces a
 * load; the loader then reports back through loaderCallbacks, which hands successful data to the
 * subclass's onDataLoaded and fans out finished, failed or canceled events to the registered
 * listeners. View holders are created by viewFactory and are unbound before each bind and on
 * detach. reset and unsetDataLoader tear down or detach the loader; subclasses own the item
 * storage through the abstract accessors.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract adapter class that loads and delivers its content asynchronously using an {@link AsyncLoader}.
 * <p/>
 * The {@link #onDataLoaded(List)} method is used to update the List. Item access methods such as
 * {@link #getItem(int)} should be implemented as normal.
 */
public abstract class LoaderRecyclerAdapter<V extends BaseViewHolder<D>, D> extends RecyclerView.Adapter {
    public AsyncLoader<D> loader;
    public Context context;
    /**
     * Listeners are always notified from last to first, so one that removes itself during a
     * callback does not make the loop skip another.
     */
    public List<LoadListener<D>> listeners;
    public ViewFactory<V, D> viewFactory;

    /**
     * Returns index of this item.
     */
    public abstract int indexOf(D item);

    public LoaderRecyclerAdapter(Context context) {
        this.context = context;
        this.listeners = new ArrayList<>();
    }

    /**
     * Releases all resources and data.
     */
    public void reset() {
        // Listeners hear onReset only when a loader is attached, but the subclass's onReset always
        // runs.
        if (loader != null) {
            loader.reset();
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onReset();
            }
        }
        this.onReset();
    }

    /**
     * Detaches the loader from this adapter; with cancel set its running load is cancelled.
     */
    public void unsetDataLoader(boolean cancel) {
        if (loader != null) {
            if (cancel) {
                loader.cancelLoad();
            }
            // Unregistering stops a load that is still running from delivering to this adapter.
            loader.unregisterListener(loaderCallbacks);
            loader = null;
        }
    }

    /**
     * Resets all data and resources and then reloads new data.
     */
    public void restart() {
        this.reset();
        this.startLoading();
    }

    /**
     * Removes a listener from list.
     */
    public void removeListener(LoadListener<D> listener) {
        // Both a null listener and one that was never added throw instead of being ignored.
        if (listener == null) {
            throw new IllegalStateException("listener can not be null.");
        }
        if (!listeners.contains(listener)) {
            throw new IllegalStateException("this listener haven't registered currently.");
        }
        listeners.remove(listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((V) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Without a factory, a subclass must override this method.
        if (viewFactory != null) {
            return viewFactory.createViewHolder(context, parent, viewType);
        } else
            throw new RuntimeException("ViewFactory should be set or onCreateViewHolder should be override!");
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        V viewHolder = (V) holder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ((V) holder).unbind();
    }

    /**
     * Starts loading data.
     * <p/>
     */
    public void startLoading() {
        if (loader != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                // Listeners hear onLoadStarted even when pageSize is 0 and no load is forced.
                listeners.get(i).onLoadStarted(loader.getId());
            }
            AsyncLoader<D> current = loader;
            // Reads pageSize and forces the load while holding the loader's lock.
            synchronized (current) {
                if (current.pageSize > 0) {
                    current.forceLoad();
                }
            }
        }
    }

    /**
     * Binds the item at the given position to the holder.
     */
    public void bindItem(V holder, final int i) {
        // Clears the holder's previous item before binding the new one, since recycled holders
        // arrive still bound.
        holder.unbind();
        holder.bind(getItem(i));
    }

    /**
     * Sets item at index position.
     */
    public abstract void setItem(int index, D item);

    /**
     * Called with the newly loaded data.
     */
    public abstract void onDataLoaded(List<D> newData);

    /**
     * Resets resources and data.
     */
    public abstract void onReset();

    /**
     * Returns the item at the given position.
     *
     * @param index The position of the item to get
     * @return Item retrieved
     */
    public abstract D getItem(int index);

    public abstract D getItemAt(int index);

    public abstract boolean isEmptyItem(D item);

    /**
     * Checks whether item is currently selected or not.
     */
    public abstract boolean isSelected(D item);

    /**
     * Adds one item to the loaded ones.
     */
    public abstract void addItem(D item);

    /**
     * Removes one item from the loaded ones.
     */
    public abstract void removeItem(D item);

    /**
     * Delivers loader results to the adapter and its listeners.
     */
    public Loader.OnLoadCompleteListener<LoaderResult<D>> loaderCallbacks = new Loader.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(Loader loader, Object result) {
            LoaderResult data = (LoaderResult) result;
            // Results from a loader that is no longer attached are ignored.
            if (loader.equals(LoaderRecyclerAdapter.this.loader)) {
                // A null result means the load was canceled.
                if (data == null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        listeners.get(i).onLoadCanceled(loader.getId());
                    }
                } else {
                    if (!data.isFailed()) {
                        // Failed results never reach onDataLoaded, so the current data stays in
                        // place.
                        onDataLoaded(data.getData());
                    }

                    if (listeners != null) {
                        if (!data.isFailed()) {
                            for (int i = listeners.size() - 1; i >= 0; i--) {
                                // Reports the page size of the loader attached now, which the
                                // check above makes the one that delivered.
                                listeners.get(i).onLoadFinished(loader.getId(), LoaderRecyclerAdapter.this.loader.pageSize, data.getData());
                            }
                        } else
                            for (int i = listeners.size() - 1; i >= 0; i--) {
                                listeners.get(i).onLoadFailed(loader.getId(), data.getErrorCode(), data.getErrorMessage());
                            }
                    }
                }
            }
        }
    };

    /**
     * Add a listener to the list of listeners
     */
    public void addListener(LoadListener<D> listener) {
        if (listener == null) {
            throw new IllegalStateException("listener can not be null.");
        }
        // Adding an already registered listener does nothing.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
