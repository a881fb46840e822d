package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.content.Loader;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loader that fetches its data page by page on a worker thread: each forceLoad() asks
 * {@link #loadPage(int, int)} for the page after the items loaded so far and delivers it on the
 * main thread.
 */
public abstract class AsyncLoader<D> extends Loader<LoaderResult<D>> {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public int pageSize = 20;
    public int maxCount = Integer.MAX_VALUE;
    public int offset;
    public int generation;
    public boolean running;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public AsyncLoader(Context context) {
        super(context);
    }

    /**
     * Loads the items from offset on, at most pageSize of them; runs on a worker thread.
     */
    public abstract LoaderResult<D> loadPage(int offset, int pageSize);

    @Override
    public void onForceLoad() {
        final int start;
        final int count;
        final int current;
        synchronized (this) {
            if (running) {
                return;
            }
            start = offset;
            count = Math.min(pageSize, maxCount - offset);
            current = generation;
            running = true;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                LoaderResult<D> result;
                try {
                    result = count > 0 ? loadPage(start, count) : new LoaderResult<D>((List<D>) null);
                } catch (Exception e) {
                    result = new LoaderResult<D>(0, e.getMessage());
                }
                final LoaderResult<D> loaded = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (AsyncLoader.this) {
                            // a reset or cancel since the start drops this page, and leaves the
                            // running flag to the load that started after it
                            if (current != generation) {
                                return;
                            }
                            running = false;
                            if (loaded != null && !loaded.isFailed() && loaded.getData() != null) {
                                offset += loaded.getData().size();
                            }
                        }
                        deliverResult(loaded);
                    }
                });
            }
        });
    }

    @Override
    public boolean onCancelLoad() {
        synchronized (this) {
            boolean wasRunning = running;
            generation++;
            running = false;
            return wasRunning;
        }
    }

    @Override
    public void onReset() {
        synchronized (this) {
            generation++;
            running = false;
            offset = 0;
        }
    }
}
