/*
 * Decides whether sharing is allowed from a stored flag, and explains to the user why when it is
 * not.
 */
@file:JvmName("ShareCheckKt")

package com.evdanix.module_library.utils

import android.text.TextUtils
import com.evdanix.module_library.application.ApplicationProxy
import com.evdanix.module_library.storage.PreferenceStoreCache

fun canShare(noticeStr: String): Boolean {
    // Sharing is allowed only when happyNationalDay in sp_config_data is 0 or absent. Otherwise a
    // non-empty noticeStr is shown as a long toast.
    val isClickable = PreferenceStoreCache.get("sp_config_data").getInt("happyNationalDay", 0) == 0
    if (!isClickable && !TextUtils.isEmpty(noticeStr)) {
        ToastUtils.showLong(ApplicationProxy.appInstance,noticeStr)
    }
    return isClickable
}
