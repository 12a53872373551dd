/*
 * Forwards analytics events to Umeng's MobclickAgent, either as a bare event ID or with a map of
 * string parameters attached.
 */
package com.evdanix.module_library.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengEventTracker {

    public static void track(Context context, String eventID) {
        MobclickAgent.onEvent(context, eventID);
    }

    public static void trackWithParams(Context context, String eventID, Map<String, String> params) {
        MobclickAgent.onEvent(context, eventID, params);
    }
}
