/*
 * Holds one Long flag whose default is zero.
 */
package unnamed;

/**
 * Flags with a numeric value.
 */
public final class FlagDefaults {
    public static final Flag<Long> longFlag = new Flag<>(0L);
}
