/*
 * Holds two counts for a session; only initializedCount is atomic, while controllerCount is a
 * plain int.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the controllers made for a session and how many of them are initialized.
 */
public class SessionContext {
    public int controllerCount;
    public final AtomicInteger initializedCount = new AtomicInteger();
}
