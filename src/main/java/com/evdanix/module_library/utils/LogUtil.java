/*
 * Debug-only logging over the Logger library: each method prints only when the build is a debug
 * one and the public logEnabled switch is on. The plain methods prefix a line break and "tag:" to
 * the message, while the tagged ones pass the tag to Logger.t. logRetrofit picks between those two
 * styles by whether the text parses as JSON.
 */
package com.evdanix.module_library.utils;

import com.evdanix.module_library.application.AppConfigs;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.orhanobut.logger.Logger;

public class LogUtil {
    public static boolean logEnabled = false;
    /**
     * Read once when the class loads, so only logEnabled can change at runtime.
     */
    private static boolean debugBuild = AppConfigs.isDebug();

    public static void logVerbose(String tag, String msg) {
        if (debugBuild && logEnabled) {
            Logger.v(System.lineSeparator() + tag + ":" + msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (debugBuild && logEnabled) {
            Logger.i(System.lineSeparator() + tag + ":" + msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        if (debugBuild && logEnabled) {
            Logger.w(System.lineSeparator() + tag + ":" + msg);
        }
    }

    public static void logTaggedError(String tag, String msg) {
        if (debugBuild && logEnabled) {
            Logger.t(tag).e(msg);
        }
    }

    public static void logTaggedDebug(String tag, String msg) {
        if (debugBuild && logEnabled) {
            Logger.t(tag).d(msg);
        }
    }

    /**
     * If jsonParser.parse throws, jsonElement stays null and the text falls through to logInfo.
     * Multipart bodies with a form-data "file" part are dropped so file payloads never reach the
     * log.
     */
    public static void logRetrofit(String json) {
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = null;
        try {
            jsonElement = jsonParser.parse(json);
        } catch (Exception e) {
            // do nothing
        }
        // A JSON object or array goes to the tagged debug log; a primitive such as a bare number,
        // or text that failed to parse, takes the else branch.
        if (jsonElement != null && !jsonElement.isJsonPrimitive()) {
            logTaggedDebug("Retrofit", json);
        } else {
            if (!json.contains("Content-Disposition: form-data; name=\"file\";")) {
                logInfo("Retrofit", json); // filter out payload
            }
        }
    }
}
