/*
 * Formats a Date as text in UTC, with English month and day names, whatever the device's time zone
 * and language.
 */
package com.quatavel.app.appointment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates in UTC, the time zone of the appointment slots the app sends.
 */
public class PrettyDate {

    /**
     * Formats the date in UTC with the given SimpleDateFormat pattern. For example, 2024-05-01 09:00
     * on a device at UTC-7 with "yyyy-MM-dd HH:mm" gives "2024-05-01 16:00".
     */
    public static String toString(Date date, String pattern) {
        // A new formatter is made on each call, so callers on different threads never share one
        // SimpleDateFormat instance.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
