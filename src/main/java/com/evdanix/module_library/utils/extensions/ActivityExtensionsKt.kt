/*
 * Small Activity helpers: finish after 500 ms on a Handler, and a finishing-or-destroyed check.
 */
package com.evdanix.module_library.utils.extensions

import android.app.Activity
import android.os.Handler

/**
 * 延迟结束
 */
fun Activity.delayFinish() {
    Handler().postDelayed({
        finish()
    }, 500)
}


/**
 * 判断当前页面是否已经销毁
 */
fun Activity.isDestroy(): Boolean {
    return isFinishing || isDestroyed
}
