package org.valrito.noorreader;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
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

    /** The stand-in's base URL. */
    public static String base() {
        return base;
    }
}
