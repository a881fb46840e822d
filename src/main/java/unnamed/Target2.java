package unnamed;

/**
 * Where a loaded resource of type R goes.
 */
public interface Target2<R> {
}
