/*
 * Static helpers over java.util.Date; the private constructor stops the class from being
 * instantiated.
 */
package org.valrito.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The device clock as the app reads it.
 */
public final class DateTime {

    private DateTime() {
    }

    /** The current date and time. */
    public static Date now() {
        return new Date();
    }

    /** Whole days from one date to a later one; negative when to comes first. */
    public static int daysBetween(Date from, Date to) {
        // The millisecond difference is truncated toward zero: 47 hours gives 1 day, and minus 47
        // hours gives -1.
        return (int) TimeUnit.MILLISECONDS.toDays(to.getTime() - from.getTime());
    }
}
