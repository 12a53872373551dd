/*
 * Formats a millisecond epoch time with the caller's pattern in the default locale, and returns an
 * empty string for zero or negative times.
 */
package com.evdanix.module_library.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    public static String formatTime(long time, String format) {
        return time > 0
                ? new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time)) : "";
    }

}
