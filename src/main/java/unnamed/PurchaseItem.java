/*
 * An OrderItem made from an id, with nothing added.
 */
package unnamed;

/**
 * A subscription plan put in an order.
 */
public class PurchaseItem extends OrderItem {

    public PurchaseItem(int id) {
        super(id);
    }
}
