/*
 * When run, asks the owner's store to prepare and then to update the item under the given key.
 */
package unnamed;

public final class ItemUpdateTask implements Runnable {
    public final TaskOwner owner;
    public final StoreItem item;
    public final String key;

    public ItemUpdateTask(TaskOwner owner, StoreItem item, String key) {
        this.owner = owner;
        this.item = item;
        this.key = key;
    }

    @Override
    public final void run() {
        owner.store.prepare();
        owner.store.updateItem(item, key);
    }
}
