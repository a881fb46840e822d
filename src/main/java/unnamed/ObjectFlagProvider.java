/*
 * Exposes FlagDefaults.longFlag through a supplier of readers; each read calls longFlag.get()
 * again, so no value is kept between reads.
 */
package unnamed;

/**
 * Reads {@link FlagDefaults#longFlag} through a delegate.
 */
public final class ObjectFlagProvider {
    public static final ObjectFlagProvider instance = new ObjectFlagProvider();

    public final java.util.function.Supplier<Reader> delegate = () -> () -> FlagDefaults.longFlag.get();

    /**
     * Reads the flag's value.
     */
    public interface Reader {
        Object read();
    }
}
