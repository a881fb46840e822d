/*
 * Supplier of an untyped value; the result comes back as a plain Object.
 */
package unnamed;

/**
 * Supplies a value on request.
 */
public interface ValueProvider {
    Object get();
}
