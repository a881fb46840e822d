/*
 * Hands out a Values whose value() reads FlagDefaults.longFlag again on each call, so it follows
 * later changes to the flag.
 */
package unnamed;

/**
 * Gives the current value of {@link FlagDefaults#longFlag}.
 */
public final class IntFlagProvider {
    public static final IntFlagProvider instance = new IntFlagProvider();

    public Values get() {
        return () -> FlagDefaults.longFlag.get();
    }

    /**
     * The flag values read at one time.
     */
    public interface Values {
        long value();
    }
}
