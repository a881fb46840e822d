/*
 * Linear searches over Object arrays.
 */
package unnamed;

/**
 * Lookups in plain arrays, matching elements with equals.
 */
public class ArrayUtil {

    /** Index of the first element equal to value, or -1 when absent or the array is null. */
    public static int indexOf(Object[] array, Object value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // A null value matches a null element, and otherwise value.equals decides, so the
                // array may hold nulls; e.g. indexOf({"a", null}, null) is 1.
                if (value == null ? array[i] == null : value.equals(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Also false for a null array.
     */
    public static boolean contains(Object[] array, Object value) {
        return indexOf(array, value) >= 0;
    }
}
