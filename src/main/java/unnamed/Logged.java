package unnamed;

/**
 * Names the logger of the event sending runtime.
 */
public final class Logged {
}
