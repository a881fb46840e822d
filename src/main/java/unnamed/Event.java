package unnamed;

/**
 * An event sent with a request.
 */
public interface Event {
}
