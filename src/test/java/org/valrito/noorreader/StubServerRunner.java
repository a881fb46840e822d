package org.valrito.noorreader;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.valrito.noorreader.app.ServerSetting;
import org.valrito.stubs.StubServer;

/**
 * Robolectric with the stand-in server of stubs/ running on this machine: the first runner starts
 * it on a free port and points the app's setting at it, before any application is created.
 */
public class StubServerRunner extends RobolectricTestRunner {
    private static String base;

    public StubServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        synchronized (StubServerRunner.class) {
            if (base == null) {
                try {
                    base = new StubServer().start(0);
                } catch (java.io.IOException e) {
                    throw new InitializationError(e);
                }
                System.setProperty(ServerSetting.PROPERTY, base);
            }
        }
    }

    /**
     * The app's Retrofit interfaces (all named *Api) are left uninstrumented: Retrofit refuses an
     * interface that extends another, as instrumenting makes it. The stand-in's classes are the
     * runner's own, so that a test reaches the running server's state (SalesEndpoints.markPaid).
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .setDoNotInstrumentClassRegex(".*Api")
                .doNotAcquirePackage("org.valrito.stubs")
                .build();
    }

    /** The stand-in's base URL. */
    public static String base() {
        return base;
    }
}
