package unnamed;

/**
 * Told of a {@link FileStorage} write.
 */
public interface Listener {
}
