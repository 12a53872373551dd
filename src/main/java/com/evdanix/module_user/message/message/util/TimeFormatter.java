package com.evdanix.module_user.message.message.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a message's send time ("yyyy-MM-dd HH:mm:ss" from the server) for the list: the time of
 * day for today, the month and day for this year, the full date otherwise. Text it cannot read is
 * shown as it came.
 */
public class TimeFormatter {

    public static String format(String sendTime) {
        if (sendTime == null) {
            return "";
        }
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(sendTime);
        } catch (ParseException e) {
            return sendTime;
        }
        Calendar sent = Calendar.getInstance();
        sent.setTime(date);
        Calendar now = Calendar.getInstance();
        String pattern;
        if (sent.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy.MM.dd";
        } else if (sent.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM.dd";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
