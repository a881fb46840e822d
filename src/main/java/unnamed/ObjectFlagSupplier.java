/*
 * Supplies whatever the delegate of ObjectFlagProvider's shared instance reads at call time,
 * without conversion.
 */
package unnamed;

public final class ObjectFlagSupplier implements FlagSupplier {
    public static final FlagSupplier INSTANCE = new ObjectFlagSupplier();

    @Override
    public final Object getValue() {
        Flag<Long> flag = FlagDefaults.longFlag;
        return ObjectFlagProvider.instance.delegate.get().read();
    }
}
