/*
 * Namespace for binder types used with in-process services; the private constructor keeps it from
 * being instantiated.
 */
package unnamed;

import android.os.Binder;

/**
 * Binders that hand a local service instance to the clients bound to it.
 */
public final class BinderWrapper {

    private BinderWrapper() {
    }

    /** A binder of an in-process service; getService returns the service itself. */
    public abstract static class Base extends Binder {
        public abstract Object getService();
    }
}
