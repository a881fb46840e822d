/*
 * Supplies the value of IntFlagProvider's shared flag, cast to int and boxed as an Object.
 */
package unnamed;

public final class IntFlagSupplier implements FlagSupplier {
    public static final FlagSupplier INSTANCE = new IntFlagSupplier();

    @Override
    public final Object getValue() {
        Flag<Long> flag = FlagDefaults.longFlag;
        return (int) IntFlagProvider.instance.get().value();
    }
}
