package com.evdanix.module_library.utils;

import com.evdanix.module_library.application.AppConfigs;
import com.google.a.l;
import com.google.a.q;

public class LogUtil {
    /**
     * Off by default. Nothing is logged until this is set to true, and even then only in debug
     * builds.
     */
    public static boolean logEnabled = false;
    /**
     * Read once, when the class loads.
     */
    private static boolean debugBuild = AppConfigs.isDebug();

    public static void logVerbose(String tag, String msg) {
        if (debugBuild && logEnabled) {
            com.a.a.e_2.b(System.lineSeparator() + tag + ":" + msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (debugBuild && logEnabled) {
            com.a.a.e_2.c(System.lineSeparator() + tag + ":" + msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        if (debugBuild && logEnabled) {
            com.a.a.e_2.d(System.lineSeparator() + tag + ":" + msg);
        }
    }

    public static void logTaggedError(String tag, String msg) {
        if (debugBuild && logEnabled) {
            com.a.a.e_2.a(tag).c(msg);
        }
    }

    public static void logTaggedDebug(String tag, String msg) {
        if (debugBuild && logEnabled) {
            com.a.a.e_2.a(tag).b(msg);
        }
    }

    /**
     * If jsonParser.a throws, jsonElement stays null and the text falls through to logInfo.
     * Multipart bodies with a form-data "file" part are dropped so file payloads never reach the
     * log.
     */
    public static void logRetrofit(String json) {
        q jsonParser = new q();
        l jsonElement = null;
        try {
            jsonElement = jsonParser.a(json);
        } catch (Exception e) {
            // do nothing
        }
        if (jsonElement != null && !jsonElement.j()) {
            logTaggedDebug("Retrofit", json);
        } else {
            if (!json.contains("Content-Disposition: form-data; name=\"file\";")) {
                logInfo("Retrofit", json); // filter out payload
            }
        }
    }
}
