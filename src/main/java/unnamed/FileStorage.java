package unnamed;

import java.io.File;

/**
 * A store of cached files, each under a key.
 */
public interface FileStorage {
    /**
     * Starts writing the entry for key; the listener is told of it.
     */
    void onStart(StorageKey key, Listener listener);

    /**
     * Returns the file stored under key, or null when there is none.
     */
    File getFile(StorageKey key);
}
