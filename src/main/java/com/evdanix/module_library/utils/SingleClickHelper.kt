/*
 * Throttles clicks: checkClickAccess passes only when singleClickPeriod milliseconds have passed
 * since the last passing call.
 */
package com.evdanix.module_library.utils

class SingleClickHelper(private val singleClickPeriod: Int = 1000) {

    private var mLastClickTime: Long = 0

    fun checkClickAccess(): Boolean {
        val nowTime = System.currentTimeMillis()
        // The first call passes because mLastClickTime starts at 0, and rejected calls leave the
        // window unchanged.
        return if (nowTime - mLastClickTime >= singleClickPeriod) {
            mLastClickTime = nowTime
            true
        } else {
            false
        }
    }

}
