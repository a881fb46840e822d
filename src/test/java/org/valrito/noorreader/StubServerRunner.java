/*
 * Runs tests under Robolectric against local stub servers started once per JVM. The first runner
 * constructed starts StubServer on a free port and an NtpServer, and stores their addresses in the
 * system properties that ServerSetting and TimeSync name. Before each test it waits for threads
 * still inside app code and resets the sales endpoints and the clock cache. It also clears a list
 * of static fields in the sandbox's class loader, so the next test builds its app objects anew.
 * The stubs package and this runner load outside the sandbox, so every test sees the same running
 * server and the same base().
 */
package org.valrito.noorreader;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.valrito.noorreader.app.ServerSetting;
import org.valrito.stubs.NtpServer;
import org.valrito.stubs.SalesEndpoints;
import org.valrito.stubs.StubServer;

import unnamed.TimeSync;

/**
 * Robolectric with the stand-in servers of stubs/ running on this machine: the first runner starts
 * them on free ports and points the app's settings at them, before any application is created.
 */
public class StubServerRunner extends RobolectricTestRunner {
    /**
     * Shared by every runner in the JVM. Once set, later runners skip starting servers.
     */
    private static String base;

    public StubServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Runners may be constructed from several threads. The check and the start sit under one
        // class lock, so the servers start only once.
        synchronized (StubServerRunner.class) {
            if (base == null) {
                try {
                    // Port 0 lets the system pick a free port. The returned base URL is what the
                    // app is pointed at.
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
     * Each test's app starts as in a new process, with the billing stand-in unpaid and the clock
     * unsynced: the process-wide instances that the previous test's app made (its service connections, settings, library, account holder, search index
     * and queue, update check, subscription and its check) go first, its context before them; the
     * previous test's threads still at work in the app's code end first (up to 10 s a test), so
     * that they can't make them anew.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // The wait comes before the static fields are cleared. An earlier thread still running app
        // code could otherwise recreate an instance after it was nulled.
        awaitPreviousAppThreads();
        // the billing stand-in starts unpaid, and the app's clock unsynced
        SalesEndpoints.reset();
        // Loaded through the sandbox's class loader, because each sandbox has its own copy of
        // TimeSync. The runner's own import refers to a different class. An uptime of -1 leaves
        // the cache unsynced.
        Object clock = sandbox.getRobolectricClassLoader().loadClass("unnamed.TimeSync").getField("cache").get(null);
        clock.getClass().getField("uptime").setLong(clock, -1);
        // Each name is split at its last dot into class and static field. getField finds only
        // public fields, so a non-public or renamed one throws and fails the test. The context
        // field comes first, ahead of the instances.
        for (String field : new String[] {"org.valrito.noorreader.app.ReaderApp.appContext",
                "unnamed.ServiceConnector.instance", "org.valrito.noorreader.app.Configuration.instance",
                "org.valrito.noorreader.library.LibraryDataProvider.instance",
                "org.valrito.account.INoorAccount.instance", "org.valrito.noorreader.app.ReaderApp.subscriptionTask",
                "org.valrito.noorreader.store.Subscription.subscription",
                "org.valrito.noorreader.search.service.Indexer.instance", "unnamed.SearchIndex.instance",
                "org.valrito.noorreader.bookserivce.IndexManager.instance",
                "org.valrito.applicationupdate.ApplicationUpdate.instance"}) {
            // For example, "unnamed.SearchIndex.instance" gives class unnamed.SearchIndex and
            // field instance.
            int dot = field.lastIndexOf('.');
            sandbox.getRobolectricClassLoader().loadClass(field.substring(0, dot))
                    .getField(field.substring(dot + 1)).set(null, null);
        }
        // Robolectric sets up the test's application only after the fields are null, so the app
        // starts from nothing.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static void awaitPreviousAppThreads() throws InterruptedException {
        // Polls every 50 ms for at most 10000 ms, which is 200 sleeps. After that the test goes
        // ahead even if threads still run.
        for (int waited = 0; waited < 10000 && previousAppThreadRuns(); waited += 50) {
            Thread.sleep(50);
        }
    }

    /**
     * A thread counts if any frame of its stack is in org.valrito. or unnamed. code. Threads in
     * org.valrito.stubs. are left out, since the stub servers keep their threads for the whole
     * run.
     */
    private static boolean previousAppThreadRuns() {
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        // The calling thread is removed because its own stack holds this runner's frames, which
        // are in org.valrito. and would always match.
        threads.remove(Thread.currentThread());
        for (StackTraceElement[] stack : threads.values()) {
            for (StackTraceElement frame : stack) {
                String type = frame.getClassName();
                if ((type.startsWith("org.valrito.") || type.startsWith("unnamed.")) && !type.startsWith("org.valrito.stubs.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The stand-in's classes are the runner's own, so that a test reaches the running server's
     * state (SalesEndpoints.markPaid).
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes that are not acquired are loaded by the runner's own loader and shared by all
        // sandboxes, so a test and the server touch the same static state.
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
