/*
 * Static helpers converting times between epoch seconds, milliseconds, Date objects and text;
 * dates use the device's default time zone.
 */
package com.evdanix.module_library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * <p>功能描述：时间工具
 */
public class TimeUtils {
    /**
     * @return 秒为单位的当前时间
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static String formatDuration(long duration) {
        // Example: 125000 ms becomes 125 s, so 2 minutes 5 seconds, printed 02:05; minutes are not
        // capped, so 3,600,000 ms gives 60:00.
        duration = duration / 1000;
        long seconds = duration % 60;
        long minutes = (duration / 60);
        StringBuilder timeBuilder = new StringBuilder();
        Formatter formatter = new Formatter(timeBuilder, Locale.getDefault());
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public static String formatDateTime(long utcTS) {
        if (utcTS == 0)
            return "";
        // The argument is in seconds and is multiplied by 1000 for Date; zero stands for no time.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new java.util.Date(utcTS * 1000));
    }

    public static int parseDurationMillis(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        String[] split = text.split(":");
        if (split.length < 3)
            return 0;
        // Reads minutes:seconds:millis, so "1:02:500" gives 60000 + 2000 + 500 = 62500; parts
        // after the third are ignored and a non-numeric part throws NumberFormatException.
        return Integer.parseInt(split[0]) * 60 * 1000 + Integer.parseInt(split[1]) * 1000 + Integer.parseInt(split[2]);
    }

    public static String getCurrentDate() {
        Date date = new Date(System.currentTimeMillis());
        // The style follows the default date format of the device locale.
        return SimpleDateFormat.getDateInstance().format(date);
    }

    public static Date parseDate(String dateStr) {
        // Expects year.month.day separated by dots; parsing is lenient by default, and a text not
        // starting in this shape gives null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        try {
            return formatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    static float yearsSince(Date birthDate) {
        if (birthDate == null) return 0;
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        int yearDiff = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int monthDiff = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        int dayDiff = now.get(Calendar.DAY_OF_MONTH) - birth.get(Calendar.DAY_OF_MONTH);
        // Approximate age in fractional years: each month counts 1/12 and each day 1/365, and
        // negative differences subtract. Example: six months on by month, but born on the 20th and
        // today the 10th, gives 0 + 6/12 - 10/365, about 0.47.
        return (yearDiff + monthDiff / 12f + dayDiff / 365f);
    }
}
