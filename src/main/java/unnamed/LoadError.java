package unnamed;

/**
 * Failure of a resource load.
 */
public class LoadError extends Exception {
}
