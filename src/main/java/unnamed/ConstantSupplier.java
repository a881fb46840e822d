/*
 * Exposes one shared supplier through a nested holder class that the JVM initializes on first
 * access to INSTANCE; get always returns the integer 4.
 */
package unnamed;

import java.util.List;
import java.util.function.Supplier;

/**
 * Supplies the constant value 4.
 */
public final class ConstantSupplier implements Supplier {

    public static final class ConstantSupplierHolder {
        public static final ConstantSupplier INSTANCE =
            new ConstantSupplier();
    }

    @Override
    public Object get() {
        List<ItemRegistry.Entry> entries = ItemRegistry.entries;
        return 4;
    }
}
