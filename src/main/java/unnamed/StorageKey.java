package unnamed;

/**
 * Key of an entry in a {@link FileStorage}.
 */
public interface StorageKey {
}
