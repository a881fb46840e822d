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

    /** Leaves the Retrofit interfaces (*Api) uninstrumented: Retrofit refuses an interface that extends another. */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .setDoNotInstrumentClassRegex(".*Api").build();
    }

    /** The stand-in's base URL. */
    public static String base() {
        return base;
    }
}
