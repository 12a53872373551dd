/*
 * Puts text on the system clipboard through the legacy text ClipboardManager, then shows a long
 * toast confirming the copy.
 */
package com.evdanix.module_library.utils;

import android.content.Context;
import android.text.ClipboardManager;

import com.evdanix.module_library.R;

/**
 * 剪切板工具
 */

public class ClipboardUtils {
    public static void copyText(Context context, String content) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assert cm != null;
        cm.setText(content);
        // ToastUtils shows nothing off the main thread, so the confirmation appears only for
        // main-thread calls.
        ToastUtils.showLong(context, context.getString(R.string.lib_toast_copy_success));
    }
}
