package unnamed;

/**
 * Parses messages of type T.
 */
public interface MessageParser<T> {
}
