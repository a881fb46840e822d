package unnamed;

/**
 * Makes the items of an {@link ItemHolder}.
 */
public interface ItemFactory {
}
