/*
 * Fans out the events of archive imports, through the single forwardingListener, to the listeners
 * registered for each archive path. The map is guarded by locking on itself. Every dispatch works
 * on a copy of an archive's listener list taken under that lock, so listeners can register or
 * unregister while events are being delivered.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The listeners of book archive imports (ImportState reports each one here). Each archive is
 * known by its path; listeners can be registered for one archive before or while it is imported.
 */
public class ExtractionManager {
    /**
     * Created lazily by getInstance under the class lock; all callers share this one manager.
     */
    public static ExtractionManager instance;

    /**
     * Ordered by insertion of archive paths. An entry goes away when its last listener is removed
     * through removeListener, or all at once through remove.
     */
    public final Map<String, List<ArchiveExtractor.Listener>> listenersByName = new LinkedHashMap<>();

    public static synchronized ExtractionManager getInstance() {
        if (instance == null) {
            instance = new ExtractionManager();
        }
        return instance;
    }

    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Passes each event to the listeners of the archive: progress at once, on the importing thread;
     * how an import ended on the main thread.
     */
    public final ArchiveExtractor.Listener forwardingListener = new ArchiveExtractor.Listener() {
        @Override
        public void onFileProgress(String name) {
            for (ArchiveExtractor.Listener listener : getListeners(name)) {
                listener.onFileProgress(name);
            }
        }

        @Override
        public void onComplete(final String name, final ArchiveInfo archiveInfo) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Listeners are looked up when the posted task runs, not when the event
                    // arrives, so a listener removed in between is not told.
                    for (ArchiveExtractor.Listener listener : getListeners(name)) {
                        listener.onComplete(name, archiveInfo);
                    }
                }
            });
        }

        @Override
        public void onError(final String name, final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ArchiveExtractor.Listener listener : getListeners(name)) {
                        listener.onError(name, e);
                    }
                }
            });
        }

        @Override
        public void onCancel(final String name) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ArchiveExtractor.Listener listener : getListeners(name)) {
                        listener.onCancel(name);
                    }
                }
            });
        }
    };

    public void addListener(String archivePath, ArchiveExtractor.Listener listener) {
        synchronized (listenersByName) {
            List<ArchiveExtractor.Listener> listeners = listenersByName.get(archivePath);
            if (listeners == null) {
                listeners = new ArrayList<>();
                listenersByName.put(archivePath, listeners);
            }
            // A listener is kept only once per archive, so adding it twice does not double its
            // calls.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /** Drops every listener of the archive. */
    public void remove(String archivePath) {
        synchronized (listenersByName) {
            listenersByName.remove(archivePath);
        }
    }

    /** Drops the listener from every archive it listens to. */
    public void removeListener(ArchiveExtractor.Listener listener) {
        synchronized (listenersByName) {
            // The keys are copied to an array first, so empty entries can be removed from the map
            // inside the loop without a ConcurrentModificationException.
            for (Object name : listenersByName.keySet().toArray()) {
                List<ArchiveExtractor.Listener> listeners = listenersByName.get(name);
                listeners.remove(listener);
                if (listeners.isEmpty()) {
                    listenersByName.remove(name);
                }
            }
        }
    }

    public List<ArchiveExtractor.Listener> getListeners(String archivePath) {
        synchronized (listenersByName) {
            List<ArchiveExtractor.Listener> listeners = listenersByName.get(archivePath);
            // Returns a copy, never the stored list, and an empty list for an unknown path, so
            // callers iterate without holding the lock.
            return listeners == null ? new ArrayList<ArchiveExtractor.Listener>() : new ArrayList<>(listeners);
        }
    }
}
