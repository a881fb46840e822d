package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Imports book archives one at a time on a worker thread. Each archive is known by its path;
 * listeners can be registered for one archive before or while it is imported.
 */
public class ExtractionManager {
    public static ExtractionManager instance;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Queued and running imports by archive path. */
    public final Map<String, ArchiveExtractor> tasks = new HashMap<>();
    public final Map<String, List<ArchiveExtractor.Listener>> listenersByName = new LinkedHashMap<>();

    public static synchronized ExtractionManager getInstance() {
        if (instance == null) {
            instance = new ExtractionManager();
        }
        return instance;
    }

    /** Passes each event to the listeners of the archive, then drops the finished task. */
    public final ArchiveExtractor.Listener forwardingListener = new ArchiveExtractor.Listener() {
        @Override
        public void onFileProgress(String name) {
            for (ArchiveExtractor.Listener listener : getListeners(name)) {
                listener.onFileProgress(name);
            }
        }

        @Override
        public void onComplete(String name, ArchiveInfo archiveInfo) {
            finished(name);
            for (ArchiveExtractor.Listener listener : getListeners(name)) {
                listener.onComplete(name, archiveInfo);
            }
        }

        @Override
        public void onError(String name, Exception e) {
            finished(name);
            for (ArchiveExtractor.Listener listener : getListeners(name)) {
                listener.onError(name, e);
            }
        }

        @Override
        public void onCancel(String name) {
            finished(name);
            for (ArchiveExtractor.Listener listener : getListeners(name)) {
                listener.onCancel(name);
            }
        }
    };

    /**
     * Queues the import of the archive at archivePath; listener (may be null) hears of it. False
     * when that archive is already queued.
     */
    public synchronized boolean extract(String archivePath, ArchiveExtractor.Listener listener) {
        if (listener != null) {
            addListener(archivePath, listener);
        }
        if (tasks.containsKey(archivePath)) {
            return false;
        }
        ArchiveExtractor task = new ArchiveExtractor(archivePath);
        task.listener = forwardingListener;
        tasks.put(archivePath, task);
        executor.execute(task);
        return true;
    }

    public synchronized boolean contains(String archivePath) {
        return tasks.containsKey(archivePath);
    }

    /** Stops the import of the archive; its listeners hear onCancel when it ends. */
    public synchronized boolean cancel(String archivePath) {
        ArchiveExtractor task = tasks.get(archivePath);
        if (task == null) {
            return false;
        }
        task.cancelled = true;
        return true;
    }

    public void addListener(String archivePath, ArchiveExtractor.Listener listener) {
        synchronized (listenersByName) {
            List<ArchiveExtractor.Listener> listeners = listenersByName.get(archivePath);
            if (listeners == null) {
                listeners = new ArrayList<>();
                listenersByName.put(archivePath, listeners);
            }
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
            return listeners == null ? new ArrayList<ArchiveExtractor.Listener>() : new ArrayList<>(listeners);
        }
    }

    public synchronized void finished(String archivePath) {
        tasks.remove(archivePath);
    }
}
