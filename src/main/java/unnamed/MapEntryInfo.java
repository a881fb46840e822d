package unnamed;

/**
 * Describes the entries of a map field.
 */
public final class MapEntryInfo {

    /**
     * Key and value types of one map field's entries.
     */
    public static final class Metadata<K, V> {
    }
}
