package com.evdanix.module_library.zxing.view;

import android.os.Looper;

/**
 * Camera and decoder state is only changed from the main thread.
 */
public class ThreadChecker {
    public static void checkMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from the main thread.");
        }
    }
}
