/*
 * Formats a date's day as yyyy/MM/dd; Locale.US keeps the digits and calendar the same on every
 * device.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** The day of date, as 2024/03/20. */
    public static String format(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(date);
    }
}
