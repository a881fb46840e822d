/*
 * Wraps android.util.Log with a tag fixed at construction.
 */
package unnamed;

import android.util.Log;

/**
 * A client of a bound service; it logs under its tag.
 */
public class Client {
    public final String tag;

    public Client(String tag) {
        this.tag = tag;
    }

    /**
     * Logs message at the given android.util.Log priority when that priority is enabled.
     */
    public void log(int priority, String message) {
        // isLoggable checks the level set for this tag, which by default passes INFO and above, so
        // lower priorities are dropped unless enabled for the tag.
        if (Log.isLoggable(tag, priority)) {
            Log.println(priority, tag, message);
        }
    }
}
