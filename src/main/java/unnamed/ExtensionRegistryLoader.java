package unnamed;

/**
 * Registry of message extensions; the empty one is shared.
 */
public final class ExtensionRegistryLoader {
    public static final ExtensionRegistryLoader EMPTY = new ExtensionRegistryLoader();

    public static ExtensionRegistryLoader getEmptyRegistry() {
        return EMPTY;
    }
}
