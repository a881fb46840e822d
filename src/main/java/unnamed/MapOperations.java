package unnamed;

import java.util.Map;

/**
 * Operations on map fields, working on erased types.
 */
public interface MapOperations {
    /**
     * Returns the first map augmented by the second map.
     *
     * @param first  The map that will be augmented.
     * @param second The map that will augment the first.
     */
    Object mergeMaps(Object first, Object second);

    /**
     * Computes the serialized size of the map field.
     *
     * @param number The field number.
     * @param key    The map field value.
     * @param value  The default entry instance.
     */
    int computeSize(int number, Object key, Object value);

    /**
     * Returns an immutable representation of the map.
     *
     * @param map An object that conforms to a map's <i>mutable</i> interface.
     */
    Object toImmutable(Object map);

    /**
     * Returns a metadata instance representing a single map entry for the given map.
     *
     * @param map Any representation of a map.
     */
    MapEntryInfo.Metadata<?, ?> getMetadata(Object map);
    /**
     * Returns the {@code Object} as a Java {@link Map}.
     */
    Map<?, ?> getMap(Object map);

}
