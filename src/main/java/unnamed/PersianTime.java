/*
 * Converts epoch milliseconds to a Persian year, month and day plus the local hour and minute, all
 * fixed in the constructor; getDateTime formats them with Latin digits.
 */
package unnamed;

import java.util.Calendar;
import java.util.Locale;

/**
 * A moment in the Persian (solar hijri) calendar, converted from the Gregorian calendar.
 */
public class PersianTime {
    public final int year;
    public final int month;
    public final int day;
    public final int hour;
    public final int minute;

    public PersianTime(long timeMillis) {
        // Calendar.getInstance uses the default time zone, so hour, minute and the date are local
        // wall-clock values.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        int gy = calendar.get(Calendar.YEAR);
        int gm = calendar.get(Calendar.MONTH) + 1;
        int gd = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        // Days from 1 March of year 0 (proleptic Gregorian) up to the date, then counted from
        // 1 Farvardin 1 (19 March 622) in 33-year cycles of 12053 days.
        int[] monthDays = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd
                + monthDays[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        // Within a 1461-day block the first year takes days 0 to 365 (366 days); later days, less
        // that extra one, fall into 365-day years.
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        year = jy;
        // days is now the 0-based day of the year. The first six months have 31 days (6 × 31 =
        // 186) and the rest have 30. For 21 March 2024 days ends at 1, giving 1403/01/02; days 186
        // gives month 7, day 1.
        if (days < 186) {
            month = 1 + days / 31;
            day = 1 + days % 31;
        } else {
            month = 7 + (days - 186) / 30;
            day = 1 + (days - 186) % 30;
        }
    }

    /** The date and time as "yyyy/MM/dd HH:mm". */
    public String getDateTime() {
        return String.format(Locale.US, "%04d/%02d/%02d %02d:%02d", year, month, day, hour, minute);
    }
}
