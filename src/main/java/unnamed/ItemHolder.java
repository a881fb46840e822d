/*
 * Holds an ItemFactory fixed at construction and declares two empty nested interfaces.
 */
package unnamed;

public class ItemHolder {
    public interface Listener {}

    public ItemHolder(ItemFactory factory) {
        this.factory = factory;
    }

    public final ItemFactory factory;


    public interface Filter2 {}
}
