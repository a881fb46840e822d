/*
 * isEmpty is true for a null or zero-size collection, so callers need no separate null check.
 */
package unnamed;

import java.util.Collection;

/**
 * Collection checks that treat null as empty.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
