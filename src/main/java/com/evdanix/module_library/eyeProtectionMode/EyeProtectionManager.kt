package com.evdanix.module_library.eyeProtectionMode

import android.os.Handler
import android.os.Looper
import com.evdanix.module_library.storage.PreferenceStoreCache

/**
 * The eye-protection timer. While the setting (KEY_ENABLED in sp_config_data) is on, the time the
 * child spends on screens counts up; after KEY_USE_MINUTES the registered screen gets
 * onEyeProtectTime and opens the rest screen, which calls [enterMode]. The rest lasts
 * KEY_REST_MINUTES: one minute before its end the screen gets onPrepareEyeProtectEnd, at its end
 * onEyeProtectEnd, and [exitMode] starts a new count.
 */
object EyeProtectionManager {
    const val KEY_ENABLED = "eye_protect_enabled"
    const val KEY_USE_MINUTES = "eye_protect_use_minutes"
    const val KEY_REST_MINUTES = "eye_protect_rest_minutes"
    private const val MINUTE = 60_000L

    interface EyeProtectionListener {
        fun onEyeProtectTime()
        fun onPrepareEyeProtectEnd()
        fun onEyeProtectEnd()
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    @Volatile
    private var active = false
    private var restWarned = false
    /** Screen time counted before the current stretch, and when the current stretch began. */
    private var usedMillis = 0L
    private var countingSince = 0L
    private var listener: EyeProtectionListener? = null
    private var timer: EyeProtectionTimer? = null

    private fun setting(key: String, default: Int) =
        PreferenceStoreCache.get("sp_config_data").getInt(key, default)

    private fun enabled() = PreferenceStoreCache.get("sp_config_data").getBoolean(KEY_ENABLED, false)

    private fun useMillis() = setting(KEY_USE_MINUTES, 30) * MINUTE

    private fun restMillis() = setting(KEY_REST_MINUTES, 3) * MINUTE

    private fun usedNow() = usedMillis + if (countingSince > 0) System.currentTimeMillis() - countingSince else 0

    @JvmStatic
    fun enterMode() = synchronized(this) {
        active = true
        restWarned = false
        usedMillis = 0
        countingSince = System.currentTimeMillis()
        EyeProtectionHelper.restart()
    }

    @JvmStatic
    fun exitMode() = synchronized(this) {
        active = false
        usedMillis = 0
        countingSince = if (listener != null) System.currentTimeMillis() else 0
        EyeProtectionHelper.restart()
    }

    @JvmStatic
    fun isEyeProtectionActive() = active

    object EyeProtectionHelper {

        /** A screen came to the front: it gets the callbacks and the count runs. */
        @JvmStatic
        fun register(screen: EyeProtectionListener) {
            listener = screen
            if (countingSince == 0L) {
                countingSince = System.currentTimeMillis()
            }
            restart()
        }

        /** The screen left the front: the count pauses until the next screen registers (none named: a registered screen stays). */
        @JvmStatic
        @JvmOverloads
        fun unregister(screen: EyeProtectionListener? = null) {
            if (screen === listener) {
                listener = null
                usedMillis = usedNow()
                countingSince = 0
                cancel()
            }
        }

        @JvmStatic
        fun stop(screen: EyeProtectionListener) = unregister(screen)

        @JvmStatic
        fun release() = unregister(null)

        /** Whether the rest mode is in force now. */
        @JvmStatic
        fun isEnabled() = active

        /** Whether a screen should send the child to rest now: the time is up, or a rest is still due. */
        @JvmStatic
        fun shouldProtect(includeActiveRest: Boolean) =
            enabled() && ((includeActiveRest && active) || (!active && usedNow() >= useMillis()))

        internal fun restart(): Unit = synchronized(EyeProtectionManager) {
            cancel()
            if (!enabled() || listener == null) return
            var self: EyeProtectionTimer? = null
            timer = EyeProtectionTimer(object : EyeProtectionTimer.OnEndListener {
                override fun nextDuration(): Long = when {
                    !active -> maxOf(0L, useMillis() - usedNow())
                    !restWarned -> maxOf(0L, restMillis() - MINUTE - usedNow())
                    else -> maxOf(0L, restMillis() - usedNow())
                }

                override fun onTimeOut(): Unit = synchronized(EyeProtectionManager) {
                    if (timer !== self) return
                    val screen = listener ?: return
                    when {
                        !active -> {
                            cancel()
                            mainHandler.post { screen.onEyeProtectTime() }
                        }
                        !restWarned -> {
                            restWarned = true
                            mainHandler.post { screen.onPrepareEyeProtectEnd() }
                        }
                        else -> {
                            cancel()
                            mainHandler.post { screen.onEyeProtectEnd() }
                        }
                    }
                }
            }).also { self = it; it.start() }
        }

        private fun cancel() {
            timer?.interrupt()
            timer = null
        }
    }
}
