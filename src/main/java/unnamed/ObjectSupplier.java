package unnamed;

import java.util.function.Supplier;

/**
 * Supplies a new {@link ObjectWriter} on each call.
 */
public final class ObjectSupplier implements Supplier{

    public static final class ObjectSupplierHolder {
        public static final ObjectSupplier INSTANCE =
            new ObjectSupplier();
    }

    @Override
    public Object get() {
        // Each call returns a new writer, never a shared one.
        return new ObjectWriter();
    }
}
