package unnamed;

/**
 * Gives a value on each call.
 */
public interface Supplier {
    Object get();
}
