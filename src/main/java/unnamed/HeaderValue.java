package unnamed;

/**
 * Gives one value of a request header when the headers are built.
 */
public interface HeaderValue {
    String getValue();
}
