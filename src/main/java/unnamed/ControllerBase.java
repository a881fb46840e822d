/*
 * Base for controllers that share one SessionContext, which counts controllers as they are
 * constructed and again as they finish initializing. initialize runs the subclass's doInitialize
 * at most once successfully.
 */
package unnamed;

/**
 * This class represents a controller to be used within {@link SessionContext}.
 *
 */
public abstract class ControllerBase extends BaseController {
    public boolean initialized;

    public ControllerBase(SessionContext ctx) {
        super(ctx);
        ctx.controllerCount++;
    }

    public final void checkInitialized() {
        if (!initialized)
            throw new IllegalStateException("Not initialized");
    }

    public final void initialize() {
        if (initialized)
            throw new IllegalStateException("Can't initialize twice");

        // doInitialize returns true on failure. In that case initialized stays false, so
        // initialize may be called again.
        boolean failed = doInitialize();
        if (!failed) {
            ctx.initializedCount.incrementAndGet();
            initialized = true;
        }
    }

    public abstract boolean doInitialize();
}
