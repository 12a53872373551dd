/*
 * A background thread keeps sleeping for the listener's next duration and then firing onTimeOut,
 * until it is interrupted.
 */
package com.evdanix.module_library.eyeProtectionMode

import com.evdanix.module_library.utils.ExceptionUtil
import com.evdanix.module_library.utils.LogUtil

class EyeProtectionTimer(private val listener:OnEndListener):Thread() {
    @Volatile
    private var keepRunning=true
    /**
     * The flag is cleared before the interrupt, so the loop cannot start another cycle. An
     * interrupt during sleep throws and is reported.
     */
    override fun interrupt() {
        keepRunning=false
        super.interrupt()
    }

    override fun run() {
        try {
            while (keepRunning){
                sleep(listener.nextDuration())
                // Rechecking here stops a final onTimeOut when the stop came just after the sleep
                // ended.
                if (!keepRunning) break
                listener.onTimeOut()
            }
        }catch (e:Exception){
            ExceptionUtil.report(e)
        }
        LogUtil.logInfo("EyeProtectionTimer","护眼模式计时线程停止")
    }

    interface OnEndListener{
        fun onTimeOut()
        /**
         * This value is in milliseconds because it is passed to Thread.sleep.
         */
        fun nextDuration():Long
    }

}
