package unnamed;

import java.io.File;

/**
 * {@link FileStorage} implementation which never caches anything.
 */
public class NullFileStorage implements FileStorage {

    @Override
    public void onStart(final StorageKey key, final Listener listener) {
    }

    @Override
    public File getFile(final StorageKey key) {
        return null;
    }
}
