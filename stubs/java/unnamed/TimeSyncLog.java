/*
 * Stand-in for TrueTime's logger (TrueTime is not served on Maven Central).
 */
package unnamed;

import android.util.Log;

/**
 * Logging of the time sync, which the app can turn off.
 */
public class TimeSyncLog {
    public static boolean enabled = true;

    public static void log(String message) {
        if (enabled) {
            Log.d("TimeSync", message);
        }
    }
}
