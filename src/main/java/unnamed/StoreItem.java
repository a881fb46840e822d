package unnamed;

/**
 * An item kept in a {@link TaskOwner}'s store.
 */
public class StoreItem {
}
