package com.evdanix.module_library.bean;

/**
 * What the native side answers the Flutter side about crash reporting: whether Bugly took the
 * call, with a message.
 */
public class BuglyInitResultInfo {
    private boolean success;
    private String message;

    public BuglyInitResultInfo(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
