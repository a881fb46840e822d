package unnamed;

/**
 * Clock of an {@link AsyncEventSender}.
 */
public interface Timer {
}
