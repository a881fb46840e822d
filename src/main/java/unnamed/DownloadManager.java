/*
 * Queues book downloads on a single worker thread, so they run one after another in submit order.
 * The jobs map holds every queued or running job by key and is guarded by the manager's lock.
 * current points at the running job so progress can be read without the lock. A job removes itself
 * through finished before it tells its listener, so a listener may enqueue the same key again.
 * Cancelling only raises a flag, which the job checks before it starts and before each read.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.valrito.noorreader.app.ServerSetting;

/**
 * Downloads book files one at a time on a worker thread, each under a key (see
 * BookContext.getDownloadKey), with the progress of the running download.
 */
public class DownloadManager {
    public static DownloadManager instance;

    public interface Listener {
        void onProgress(String key, DownloadProgress progress);

        void onComplete(String key, File file);

        void onError(String key, Exception e);

        void onCancel(String key);
    }

    /** A queued or running download. */
    public static class Job implements Runnable {
        public final String key;
        public final String url;
        public final File target;
        public final Listener listener;
        public final ProgressSnapshot progress = new ProgressSnapshot();
        /**
         * Set by cancel on the caller's thread and read by the worker thread, hence volatile.
         */
        public volatile boolean cancelled;

        public Job(String key, String url, File target, Listener listener) {
            this.key = key;
            this.url = url;
            this.target = target;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Jobs always report to the shared getInstance manager.
            DownloadManager manager = getInstance();
            // A job cancelled while still queued skips the fetch and goes straight to onCancel.
            if (!cancelled) {
                manager.current = this;
                try {
                    fetch();
                } catch (Exception e) {
                    // An error that happens after cancellation is treated as a cancel and is not
                    // reported as an error.
                    if (!cancelled) {
                        manager.finished(this);
                        listener.onError(key, e);
                        return;
                    }
                }
            }
            // The job is removed from the map before the listener runs, so contains(key) is
            // already false inside the callback.
            manager.finished(this);
            if (cancelled) {
                listener.onCancel(key);
            } else {
                listener.onComplete(key, target);
            }
        }

        /** Streams the file to target through a partial file that is renamed when complete. */
        public void fetch() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerSetting.resolve(url)).openConnection();
            // Allows 30 seconds to connect and 30 seconds for any single read to stall.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            try {
                int code = connection.getResponseCode();
                // Only 2xx statuses pass; a 304 or a 404 throws here and reaches onError.
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                // The total is -1 when the server sends no length.
                progress.setTotal(connection.getContentLength());
                progress.setCurrent(0);
                target.getParentFile().mkdirs();
                // Writing to target plus .part means a half-written file never sits at target.
                File part = new File(target.getPath() + ".part");
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[16384];
                    int n;
                    // Cancellation is checked before each read, so a stop takes effect within one
                    // 16 KB chunk.
                    while (!cancelled && (n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        progress.setCurrent(progress.current + n);
                        // Called after every chunk on the worker thread, always with the same
                        // shared progress object.
                        listener.onProgress(key, progress);
                    }
                } finally {
                    // Both streams are closed on success and on failure, before the part file is
                    // renamed or deleted.
                    out.close();
                    in.close();
                }
                if (cancelled) {
                    // A cancelled download's partial file is deleted, and target is left
                    // untouched.
                    part.delete();
                } else if (!part.renameTo(target)) {
                    // A failed rename is reported as an IOException and reaches the listener
                    // through onError.
                    throw new IOException("cannot write " + target);
                }
            } finally {
                // The connection is released on every path, including early throws.
                connection.disconnect();
            }
        }
    }

    /**
     * A single thread, so downloads never overlap.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Insertion-ordered, so getQueue lists keys in enqueue order; with the FIFO single worker, the
     * oldest remaining job is the running one.
     */
    public final Map<String, Job> jobs = new LinkedHashMap<>();
    /**
     * Volatile so that getProgress can read it without the lock.
     */
    public volatile Job current;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** Queues the download of url into target under key; false when key is already queued. */
    public synchronized boolean enqueue(String key, String url, File target, Listener listener) {
        // A key is refused while a job for it is queued or running.
        if (jobs.containsKey(key)) {
            return false;
        }
        Job job = new Job(key, url, target, listener);
        jobs.put(key, job);
        executor.execute(job);
        return true;
    }

    public synchronized boolean contains(String key) {
        return jobs.containsKey(key);
    }

    /** Stops the download under key; its listener hears onCancel. */
    public synchronized boolean cancel(String key) {
        Job job = jobs.get(key);
        if (job == null) {
            return false;
        }
        // Only the flag is set here; the job stays in the map until its run reaches finished.
        job.cancelled = true;
        return true;
    }

    public synchronized void cancelAll() {
        for (Job job : jobs.values()) {
            // Every job is flagged, and each still passes through finished and onCancel in turn on
            // the worker.
            job.cancelled = true;
        }
    }

    /** The keys of the queued downloads, the running one first. */
    public synchronized List<String> getQueue() {
        return new ArrayList<>(jobs.keySet());
    }

    /** The progress of the running download; empty when none runs. */
    public ProgressSnapshot getProgress() {
        Job job = current;
        // Returns the live progress object, which the worker keeps changing while the download
        // runs.
        return job != null ? job.progress : new ProgressSnapshot();
    }

    /** The whole percent done of the download under key; 0 when it is not queued. */
    public synchronized int getProgress(String key) {
        Job job = jobs.get(key);
        return job == null ? 0 : job.progress.getPercent();
    }

    public synchronized void finished(Job job) {
        jobs.remove(job.key);
        // current is cleared only when it is this job; a job cancelled while queued never became
        // current.
        if (current == job) {
            current = null;
        }
    }
}
