/*
 * Decides whether the app is in the foreground by finding the running process whose name equals
 * the package name and checking its importance.
 */
package com.evdanix.module_library.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityStateUtils {

    /**
     * Whether this app's process is the one the user sees now.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        // When there is no ActivityManager or no process list, the answer is false.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The first process named after the package decides. Its importance must be exactly
            // IMPORTANCE_FOREGROUND, so a visible but unfocused app gives false.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
