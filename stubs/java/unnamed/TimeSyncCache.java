/*
 * Stand-in for TrueTime's cache (TrueTime is not served on Maven Central): keeps the last NTP
 * time with the device uptime it was taken at, in memory and in preferences, so that a sync
 * lasts until the device restarts.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * The last synced time; valid while the device has not restarted since.
 */
public class TimeSyncCache {
    public static final String KEY_NTP_TIME = "ntp_time";
    public static final String KEY_UPTIME = "device_uptime";
    public static final String KEY_BOOT_TIME = "boot_time";

    public SharedPreferences preferences;
    public long ntpTime;
    public long uptime = -1;

    public synchronized void store(long ntpTime, long uptime) {
        this.ntpTime = ntpTime;
        this.uptime = uptime;
        if (preferences != null) {
            preferences.edit()
                    .putLong(KEY_NTP_TIME, ntpTime)
                    .putLong(KEY_UPTIME, uptime)
                    .putLong(KEY_BOOT_TIME, System.currentTimeMillis() - SystemClock.elapsedRealtime())
                    .apply();
        }
    }

    /** The synced time now, in milliseconds: the stored time plus the uptime since. */
    public synchronized long now() {
        return ntpTime + (SystemClock.elapsedRealtime() - uptime);
    }

    /** True once a sync is known for the current boot of the device. */
    public synchronized boolean isSynced() {
        if (uptime >= 0) {
            return true;
        }
        if (preferences == null || !preferences.contains(KEY_NTP_TIME)) {
            return false;
        }
        long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // a boot time that moved by more than a few seconds means the device restarted
        if (Math.abs(bootTime - preferences.getLong(KEY_BOOT_TIME, 0L)) > 5000L) {
            return false;
        }
        ntpTime = preferences.getLong(KEY_NTP_TIME, 0L);
        uptime = preferences.getLong(KEY_UPTIME, 0L);
        return true;
    }
}
