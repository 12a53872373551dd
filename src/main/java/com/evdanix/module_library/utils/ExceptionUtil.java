/*
 * Sends caught throwables to the Bugly crash-report service and also writes their stack traces to
 * the warning log through LogUtil; setUserId tags reports using the application instance from
 * ApplicationProxy.
 */
package com.evdanix.module_library.utils;

import com.evdanix.module_library.application.ApplicationProxy;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {
    public static void report(Throwable e) {
        CrashReport.postCatchedException(e);
        logException(e);
    }

    public static void setUserId(String userId) {
        Bugly.setUserId(ApplicationProxy.getAppInstance(), userId);
    }

    public static String getStackTraceString(Throwable tr) {
        // A null throwable gives an empty string, so logException(null) logs an empty message.
        if (tr == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        // Each cause is printed again on its own after the full trace, which already holds the
        // Caused-by sections, so cause frames show up more than once.
        Throwable cause = tr.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        String result = sw.toString();
        sb.append(result);
        return sb.toString();
    }

    public static void logException(Throwable tr) {
        LogUtil.logWarn("ExceptionUtil", getStackTraceString(tr));
    }
}
