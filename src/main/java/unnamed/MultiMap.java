/*
 * Duplicates are kept: add(a,1), add(b,2), add(a,3) gives {a=[1,3], b=[2]}. The first add of a key
 * creates its list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keys in insertion order, each with the list of values added under it.
 */
public class MultiMap<K, V> extends LinkedHashMap<K, List<V>> {

    public MultiMap() {
    }

    public MultiMap(int capacity) {
        super(capacity);
    }

    public void add(K key, V value) {
        List<V> values = get(key);
        if (values == null) {
            values = new ArrayList<>();
            put(key, values);
        }
        values.add(value);
    }
}
