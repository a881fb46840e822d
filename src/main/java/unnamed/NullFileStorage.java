/*
 * Glide disk cache that stores nothing: put drops the data without calling the writer, and get
 * always returns null, so every lookup is a miss.
 */
package unnamed;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;

/**
 * {@link DiskCache} implementation which never caches anything.
 */
public class NullFileStorage implements DiskCache {

    @Override
    public void put(final Key key, final Writer listener) {
    }

    @Override
    public File get(final Key key) {
        return null;
    }

    @Override
    public void delete(final Key key) {
    }

    @Override
    public void clear() {
    }
}
