package unnamed;

/**
 * A request to send: says where its events go.
 */
public interface Message2 {
}
