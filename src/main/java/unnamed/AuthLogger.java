/*
 * A lazily created singleton that writes messages to android.util.Log under one tag.
 */
package unnamed;

import android.util.Log;

/**
 * Writes the login flow's messages to the system log.
 */
public class AuthLogger {
    public static AuthLogger instance;

    public static synchronized AuthLogger getInstance() {
        if (instance == null) {
            instance = new AuthLogger();
        }
        return instance;
    }

    /** Logs message at level, followed by the stack trace of t when there is one. */
    public void log(int level, Throwable t, String message) {
        // level is a Log priority such as Log.DEBUG; the stack trace goes after a newline in the
        // same log entry.
        Log.println(level, "NoorAuth", t == null ? message : message + "\n" + Log.getStackTraceString(t));
    }
}
