package unnamed;

/**
 * The listeners of an {@link AsyncEventSender}.
 */
public interface ListenerList {
}
