/*
 * Turns a count of seconds into a zero-padded clock string, switching to a day, hour and minute
 * form from 24 hours up.
 */
package com.evdanix.module_library.media.util;

public class TimeFormatter {
    /**
     * 格式化时间
     *
     * @param second 秒
     */
    public static String formatDuration(int second) {
        // Zero and negative input both give 00:00.
        if (second <= 0) {
            return "00:00";
        }
        int minute = second / 60;
        if (minute < 60) {
            //不足60分钟
            int vSecond = second % 60;
            // Under an hour: 125 gives 02:05.
            return (padTwoDigits(minute) + ":" + padTwoDigits(vSecond));
        } else {
            //超过1小时
            int hour = minute / 60;
            if (hour < 24) {
                int vMinute = minute % 60;
                // Seconds left after whole hours and minutes: 3725 gives minute 62, hour 1,
                // vMinute 2, vSecond 5, so 01:02:05.
                int vSecond = second - hour * 3600 - vMinute * 60;
                return (padTwoDigits(hour) + ":" + padTwoDigits(vMinute) + ":" + padTwoDigits(vSecond));
            } else {
                //超过24小时
                int day = hour / 24;
                int vHour = hour % 24;
                // Seconds are dropped in this form: 90061 gives 01天01小时01分钟.
                int vMinute = minute - day * 24 * 60 - vHour * 60;
                return (padTwoDigits(day) + "天" + padTwoDigits(vHour) + "小时" + padTwoDigits(vMinute) + "分钟");
            }
        }
    }

    private static String padTwoDigits(int value) {
        // Only 0 to 9 get a leading zero; larger values print in full, so 100 days prints as 100.
        if (value >= 0 && value < 10) {
            return "0" + Integer.toString(value);
        } else {
            return value + "";
        }
    }
}
