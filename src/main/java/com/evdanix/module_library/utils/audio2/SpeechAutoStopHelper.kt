/*
 * Decides when speech has ended from volume samples fed to autoStop, tracking the latest peak,
 * trough and middle value. A peak of at least 10 arms a long timer of ten times the end-of-speech
 * delay, and a trough 10 or more below the peak arms a short timer of that delay. Later samples
 * restart or cancel these timers. Whichever fires first on the main looper marks the helper
 * stopped, cancels the other and calls stopCallback. prepare must run before each session, and
 * cancel stops it without a callback.
 */
package com.evdanix.module_library.utils.audio2

import android.os.Handler
import android.os.Looper
import com.evdanix.module_library.utils.LogUtil

/**
 * 根据录音音量的起伏自动判断语音结束
 */
class SpeechAutoStopHelper {

    //振幅高出上一个最小值的阈值，认为声音明显响起
    private val validDistinction = 10

    private var checkingDelay: Long = 400

    //连续eos ms则视为语音结束
    private val eos: Long = 300
    /**
     * Short-timer delay; the long timer uses ten times this, e.g. 3000 ms in Normal mode.
     */
    private var eosCurrent: Long = eos

    //当前最大值
    private var vMax = 0
    private var vMaxTime = 0L

    //当前中间值
    private var vMid = 0
    private var vMidTime = 0L

    //当前最小值
    private var vMin = 0
    private var vMinTime = 0L

    //系统开始时间
    private var startTime = 0L

    //是否已停止检测
    @Volatile private var stopped = false

    //停止时回调
    var stopCallback: (() -> Unit)? = null

    private val handler = Handler(Looper.getMainLooper())
    private val maxStopRunnable = object : Runnable {
        override fun run() {
            // The stopped check keeps stopCallback to one call per session even if both runnables
            // were queued.
            if (stopped) return
            stopped = true
            cancelPostMinStop()
            stopCallback?.invoke()
        }
    }

    private val minStopRunnable = object : Runnable {
        override fun run() {
            if (stopped) return
            stopped = true
            cancelPostMaxStop()
            stopCallback?.invoke()
        }
    }

    var speechMode = SpeechMode.Normal
        set(mode) {
        field = mode
        // Slow gives 1200 ms and Slower 1500 ms; timers already posted keep their old delay.
        eosCurrent = when (mode) {
            SpeechMode.Normal -> {
                eos
            }
            SpeechMode.Slow -> {
                eos * 4
            }
            SpeechMode.Slower -> {
                eos * 5
            }
        }
    }

    fun prepare() {
        stopped = false
        startTime = System.currentTimeMillis()
        resetMarks()
    }

    fun cancel() {
        stopped = true
        cancelPostMaxStop()
        cancelPostMinStop()
        resetMarks()
    }

    /**
     * With vMax 40 and vMin 0, 50 becomes the peak, 25 exceeds (40-0)/2 = 20 and also becomes the
     * peak, and 15 is only a middle value.
     */
    fun autoStop(volume: Int) {
        if (stopped) return
        val leaveTime = System.currentTimeMillis() - startTime
        if (leaveTime < checkingDelay) return
        LogUtil.logInfo("autoStop", "volume: $volume")
        when {
            volume > vMax -> {
                //最大值始终更新
                markMax(volume)
            }
            volume < vMin -> {
                //最小值始终更新
                markMin(volume)
            }
            else -> {
                if (isNewMax(volume)) markMax(volume) else markMid(volume)
            }
        }
    }

    private fun cancelPostMinStop() {
        handler.removeCallbacks(minStopRunnable)
    }

    private fun postMinStop(delay: Long) {
        cancelPostMinStop()
        handler.postDelayed(minStopRunnable, delay)
    }

    private fun cancelPostMaxStop() {
        handler.removeCallbacks(maxStopRunnable)
    }

    private fun postMaxStop(delay: Long) {
        cancelPostMaxStop()
        handler.postDelayed(maxStopRunnable, delay)
    }

    private fun resetMarks() {
        // The chained calls also zero vMin and vMid, and run=false cancels both timers instead of
        // arming them.
        markMax(0, run = false)
    }

    private fun isValidMax(): Boolean {
        return vMax >= validDistinction
    }

    private fun isValidMin(): Boolean {
        return (vMax - vMin) >= validDistinction
    }

    private fun isNewMax(volume: Int): Boolean {
        //当前音量是否超过最大值与最小值差的一半
        return volume > ((vMax - vMin) / 2f)
    }

    private fun markMax(volume: Int, run: Boolean = true) {
        vMax = volume
        vMaxTime = System.currentTimeMillis()
        //最大值经常跟最低值挨着，此处触发最小值跟踪
        markMin(vMax, run = false)

        if (run && isValidMax()) {
            // Each new peak restarts this timer and a middle value cancels it, so it fires when
            // samples stop coming or stay less than 10 below the peak for that long.
            postMaxStop(eosCurrent * 10)
        } else {
            cancelPostMaxStop()
        }
    }

    private fun markMid(volume: Int, run: Boolean = true) {
        vMid = volume
        vMidTime = System.currentTimeMillis()
        //进入中间震荡则取消最大值结束跟踪，只到新的最大值出现
        if (run) cancelPostMaxStop()
    }

    private fun markMin(volume: Int, run: Boolean = true) {
        vMin = volume
        vMinTime = System.currentTimeMillis()
        //触发中间值跟踪，但不取消最大值结束跟踪
        markMid(vMin, run = false)
        if (run && isValidMin()) {
            // A new peak reaches here with run=false and cancels this timer.
            postMinStop(eosCurrent)
        } else {
            cancelPostMinStop()
        }
    }

}
