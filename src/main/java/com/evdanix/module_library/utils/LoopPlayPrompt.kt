/*
 * Plays a queued list of prompt sounds over and over, waiting a delay before each pass, and ties
 * this loop to a LifecycleOwner. A small status machine gates start(). A pause stops the loop and
 * locks it, a start() made while locked is remembered as NEED_START, and checkNeedStart() on
 * resume either replays that request or unlocks. Each pass reuses one lazily created
 * QueuedMediaPlayer, whose completion listener schedules the next delay. Destroying the owner
 * stops and releases it.
 */
package com.evdanix.module_library.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.extensions.autoDispose
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class LoopPlayPrompt(
    private val mActivity: LifecycleOwner,
    private val mPromptVoices: LinkedList<Any> = LinkedList(),
    var mDuration: Long = 3000,
    var mResumePlayCondition: (() -> Boolean)? = null,
    private val tag: String = "LoopPlayPrompt"
) {

    init {
        mActivity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                if (!mActivityIsPaused) return
                //没有onpaused时导致的onResume
                mActivityIsPaused = false
                // When a resume condition is set, it alone decides whether to start again;
                // otherwise the playing flag saved at pause decides.
                if (mResumePlayCondition != null) {
                    mResumePlayCondition?.invoke()?.let {
                        if (it) start()
                    }
                }
                if (mResumePlayCondition == null && mLoopPlayPromptIsPlayingBeforePause) {
                    start()
                }
                // Trace: the status is LOCKED here, so a start() above turns it into NEED_START
                // and this call resets it to INIT and starts. Without a start() request, LOCKED
                // just becomes INIT.
                checkNeedStart()
                LogUtil.logInfo(tag, "onResume")
            }

            override fun onPause(owner: LifecycleOwner) {
                mActivityIsPaused = true
                // Must be read before stop(), which resets the status to INIT.
                mLoopPlayPromptIsPlayingBeforePause = isPlaying()
                stop()
                // Locking after stop() overwrites its INIT, so any start() called while paused is
                // deferred as NEED_START instead of playing in the background.
                changeToLock()
                LogUtil.logInfo(tag, "onPause")
            }

            override fun onDestroy(owner: LifecycleOwner) {
                stop()
                release()
                mActivity.lifecycle.removeObserver(this)

            }
        })
    }

    private var player: QueuedMediaPlayer? = null
    private var mDisposable: Disposable? = null

    private var mActivityIsPaused = false
    var mLoopPlayPromptIsPlayingBeforePause = false

    var mOnLoopStart: (() -> Unit)? = null
    var mOnLoopStop: ((isFinished: Boolean) -> Unit)? = null

    fun setAudios(vararg ids: Int) {
        mPromptVoices.clear()
        ids.forEach {
            mPromptVoices.add(it)
        }
    }

    fun setAudios(vararg paths: String) {
        mPromptVoices.clear()
        paths.forEach {
            mPromptVoices.add(it)
        }
    }

    fun setAudios(audios: LinkedList<Any>) {
        mPromptVoices.clear()
        mPromptVoices.addAll(audios)
    }


    /**
     * mOnLoopStop fires with false only if loopPlay has left a subscription in place; a pass that
     * ends on its own reports true from the listener instead.
     */
    fun stop() {
        LogUtil.logInfo(tag, "stop")
        mStatus = Status.INIT
        mDisposable?.let {
            it.dispose()
            mOnLoopStop?.invoke(false)
        }
        mDisposable = null
        player?.apply {
            stop()
            setListener(null)
            clearQueue()
            reset()
        }
    }

    /**
     * RELEASE is never left by start() or checkNeedStart(), so later start() calls do nothing.
     */
    fun release() {
        mStatus = Status.RELEASE
        mDisposable?.dispose()
        mDisposable = null
        player?.apply {
            setListener(null)
            clearQueue()
            release()
        }

    }

    /**
     * Only INIT begins a loop, so a repeated start() while STARTED, NEED_START or RELEASE cannot
     * run two loops at once.
     */
    fun start(playDelayDuration: Long = mDuration) {
        LogUtil.logInfo(tag, "start")
        when (mStatus) {
            Status.INIT -> {
                mStatus = Status.STARTED
                loopPlay(playDelayDuration)
            }
            Status.LOCKED -> {
                LogUtil.logInfo(tag, "lock to need start")
                mStatus = Status.NEED_START
            }
            else -> {
            }
        }
    }

    fun checkNeedStart() {
        when (mStatus) {
            Status.NEED_START -> {
                mStatus = Status.INIT
                start()
            }
            Status.LOCKED -> {
                mStatus = Status.INIT
            }
            else -> {
            }
        }
    }

    fun changeToLock() {
        LogUtil.logInfo(tag, "change to lock")
        mStatus = Status.LOCKED
    }

    fun restart(playDelayDuration: Long = mDuration) {
        stop()
        start(playDelayDuration)
    }

    /**
     * True for the whole loop, including the silent delay between passes, not only while audio is
     * sounding.
     */
    fun isPlaying(): Boolean = mStatus == Status.STARTED

    private var mStatus: Status = Status.INIT

    sealed class Status {
        object INIT : Status()
        object NEED_START : Status()
        object STARTED : Status()
        object LOCKED : Status()
        object RELEASE : Status()
    }

    /**
     * Emits once after duration milliseconds on the main thread, then enqueues the whole prompt
     * list as one pass.
     */
    private fun loopPlay(duration: Long) {
        LogUtil.logInfo(tag, "loopPrompt")
        // Disposing the previous timer first keeps at most one pending pass.
        mDisposable?.dispose()
        mDisposable = null
        mDisposable =
            Observable.just("").delay(duration, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .autoDispose(mActivity)
                .subscribe {
                    if (player == null) {
                        // Created on the first pass and reused afterwards; stop() only resets it.
                        player = QueuedMediaPlayer(null)
                    }
                    LogUtil.logInfo(tag, "play loopPrompt")
                    player?.apply {
                        clearQueue()
                        enqueue(mPromptVoices)
                        setListener(object : QueuedMediaPlayer.PlaybackListener {
                            override fun onCompletion() {
                                mOnLoopStop?.invoke(true)
                                // The next pass always waits mDuration, not the delay given to
                                // start(). For example, start(500) with mDuration 3000 plays first
                                // after 500 ms, then 3000 ms after each completion, as long as the
                                // loop is STARTED and not paused.
                                if (mStatus == Status.STARTED && !mActivityIsPaused) {
                                    LogUtil.logInfo(tag, "again loopPrompt")
                                    loopPlay(mDuration)
                                }
                            }

                            override fun onPlaybackStart() {
                                mOnLoopStart?.invoke()
                            }

                        })
                    }
                }
    }

}
