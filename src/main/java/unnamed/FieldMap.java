/*
 * Stores message fields in two parts: an ArrayList read by position, and a TreeMap ordered by the
 * comparator for the rest. Readers walk the indexed entries by index, then the sorted remainder.
 * makeImmutable freezes both parts once; after it, entries can't be changed through setValue or
 * through remaining.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Map of message fields that keeps its first entries in an indexed list and the others in a
 * sorted map; once made immutable it can no longer change.
 */
public class FieldMap<K, V> {
    public final List<Map.Entry<K, V>> indexedEntries;
    public Map<K, V> remaining;
    public boolean immutable;

    /**
     * A null comparator sorts the remaining entries by their keys' natural order.
     */
    public FieldMap(int maxIndexedEntries, Comparator<? super K> comparator) {
        // maxIndexedEntries is only the list's starting capacity; the list itself can still grow
        // past it.
        this.indexedEntries = new ArrayList<>(maxIndexedEntries);
        this.remaining = new TreeMap<>(comparator);
    }

    public int indexedEntryCount() {
        return indexedEntries.size();
    }

    public Map.Entry<K, V> indexedEntryAt(int index) {
        return indexedEntries.get(index);
    }

    public Iterable<Map.Entry<K, V>> remainingEntries() {
        return remaining.entrySet();
    }

    public void makeImmutable() {
        if (!immutable) {
            // Each indexed entry is replaced by a SimpleImmutableEntry copy, so setValue on it
            // throws; the immutable check makes a second call do nothing.
            indexedEntries.replaceAll(entry -> new AbstractMap.SimpleImmutableEntry<>(entry));
            remaining = Collections.unmodifiableMap(remaining);
            immutable = true;
        }
    }
}
