/*
 * Single-method interface for storing a boxed Long under a string key.
 */
package unnamed;

/**
 * Stores long values by key.
 */
public interface KeyValueStore {
    void put(String key, Long value);
}
