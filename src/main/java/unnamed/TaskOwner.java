/*
 * Holds one item map per owner, guarded by the store's monitor.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Owns the store that {@link ItemUpdateTask} updates.
 */
public class TaskOwner {
    public final Store store = new Store();

    /**
     * Items by key.
     */
    public static class Store {
        public Map<String, StoreItem> items;

        /**
         * Makes the store ready for use.
         */
        public synchronized void prepare() {
            // Repeated calls keep the existing map and its items.
            if (items == null) {
                items = new HashMap<>();
            }
        }

        public synchronized void updateItem(StoreItem item, String key) {
            // items is null until prepare has run, so prepare must come first; a repeated key
            // replaces the earlier item.
            items.put(key, item);
        }
    }
}
