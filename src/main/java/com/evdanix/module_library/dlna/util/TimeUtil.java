/*
 * Static helpers converting colon-separated clock strings to milliseconds and formatting second or
 * millisecond counts as zero-padded clock text. The formatters are built per call, so the methods
 * share no state.
 */
package com.evdanix.module_library.dlna.util;

import java.util.Formatter;
import java.util.Locale;

public class TimeUtil {

    public static int toIntMillisecond(String time){
        // Needs at least three colon-separated parts, and parts past the third are ignored; for
        // example "01:02:03" gives (3600 + 120 + 3) * 1000 = 3723000. A non-integer part, such as
        // "03.5", throws NumberFormatException.
        if (time ==null || time.isEmpty()) return 0;
        String[] timeSplit = time.split(":");
        if (timeSplit.length<3) return 0;
        return (Integer.valueOf(timeSplit[0])*3600+Integer.valueOf(timeSplit[1])*60+Integer.valueOf(timeSplit[2]))*1000;
    }

    /**
     * Takes seconds and drops the hour field when it is zero: 3723 gives "01:02:03", while 125
     * gives "02:05".
     */
    public static String toStringTime(int time) {
        StringBuilder sFormatBuilder = new StringBuilder();
        Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());

        long hours, minutes, seconds;
        seconds = time % 60;
        time /= 60;
        minutes = time % 60;
        hours = time / 60;
        sFormatBuilder.setLength(0);
        return hours > 0 ? sFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString()
                : sFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Takes milliseconds and always prints three fields: 125000 becomes 125 seconds and gives
     * "00:02:05".
     */
    public static String toStringTime(long time) {
        StringBuilder sFormatBuilder = new StringBuilder();
        Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
        time /= 1000;
        long hours, minutes, seconds;
        seconds = time % 60;
        time /= 60;
        minutes = time % 60;
        hours = time / 60;
        sFormatBuilder.setLength(0);
        return sFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

}
