package unnamed;

/**
 * Flags with a numeric value.
 */
public final class FlagDefaults {
    public static final Flag<Long> longFlag = new Flag<>("long_flag", 0L);
}
