package unnamed;

/**
 * Reduces the parser's stack by a production.
 */
public interface Reducer {
}
