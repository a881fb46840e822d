/*
 * With accessOrder true, get moves an entry to the end; after each put, removeEldestEntry drops
 * the head once size passes maxSize. With maxSize 2, put a, put b, get a, put c evicts b.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most maxSize entries and drops the least recently used one beyond that.
 */
public class LruCache<K, V> {
    public final LinkedHashMap<K, V> map;

    public LruCache(final int maxSize) {
        map = new LinkedHashMap<K, V>(maxSize, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    /**
     * Synchronized because an access-ordered get changes the map's order.
     */
    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized void put(K key, V value) {
        map.put(key, value);
    }

    /** Drops the entry of the given key, or every entry for a negative key. */
    public synchronized void invalidate(int key) {
        if (key < 0) {
            map.clear();
        } else {
            map.remove(key);
        }
    }
}
