/*
 * Static state only, with mutable fields. installDate and askLaterDate start at the moment the
 * class loads, launchTimes at 0 and optOut at false.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * The counters of the rate-this-app prompt, read from its preferences as the app starts, and the
 * prompt's criteria.
 */
public class RatePrompt {
    /** The prompt on screen, if one shows. */
    public static WeakReference<AlertDialog> dialogRef;
    public static Date installDate = new Date();
    public static int launchTimes;
    public static boolean optOut;
    public static Date askLaterDate = new Date();
    /**
     * By default the prompt waits for 7 days since install and 10 launches.
     */
    public static Config config = new Config(7, 10);

    /** The prompt shows once the app is installDays old and was launched launchTimes times. */
    public static class Config {
        public final int installDays;
        public final int launchTimes;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }
    }
}
