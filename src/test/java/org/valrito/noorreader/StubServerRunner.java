package org.valrito.noorreader;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.valrito.noorreader.app.ServerSetting;
import org.valrito.stubs.NtpServer;
import org.valrito.stubs.StubServer;

import unnamed.TimeSync;

/**
 * Robolectric with the stand-in servers of stubs/ running on this machine: the first runner starts
 * them on free ports and points the app's settings at them, before any application is created.
 */
public class StubServerRunner extends RobolectricTestRunner {
    private static String base;

    public StubServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        synchronized (StubServerRunner.class) {
            if (base == null) {
                try {
                    base = new StubServer().start(0);
                    System.setProperty(TimeSync.PROPERTY, new NtpServer().start());
                } catch (java.io.IOException e) {
                    throw new InitializationError(e);
                }
                System.setProperty(ServerSetting.PROPERTY, base);
            }
        }
    }

    /**
     * Each test's app starts as in a new process: the process-wide instances that the previous
     * test's app made (its service connections, settings and library) go first, its context before
     * them, so that its threads still at work can't make them anew from it.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        sandbox.getRobolectricClassLoader().loadClass("org.valrito.noorreader.app.ReaderApp").getField("appContext").set(null, null);
        for (String type : new String[] {"unnamed.ServiceConnector", "org.valrito.noorreader.app.Configuration",
                "org.valrito.noorreader.library.LibraryDataProvider"}) {
            sandbox.getRobolectricClassLoader().loadClass(type).getField("instance").set(null, null);
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * The stand-in's classes are the runner's own, so that a test reaches the running server's
     * state (SalesEndpoints.markPaid).
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.valrito.stubs")
                // the runner too, so that base() answers in a test; Robolectric also tells its
                // sandboxes apart by the classes named here (not by the package or the regex)
                .doNotAcquireClass(StubServerRunner.class.getName())
                .build();
    }

    /** The stand-in's base URL. */
    public static String base() {
        return base;
    }
}
