/*
 * Ties Animator runs, Lottie views and QueuedMediaPlayer playback to a host lifecycle, so they
 * pause when the host pauses or hides and continue when it resumes. initManager must be called
 * first to register the observer: host pause calls pause, host resume calls resume only from
 * Pause2, and destroy switches to Release and cancels cached animators and Lottie views.
 * Animations started while suspended wait in pending lists, which resume starts and empties.
 * Running ones sit in cache lists until their end listener removes them. Audio players stay in
 * audioList while managed, and their auto-play flag follows the suspended state.
 */
package com.evdanix.module_library.manager

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.airbnb.lottie.LottieAnimationView
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.ExceptionUtil
import com.evdanix.module_library.utils.LogUtil

/**
 * Animation&Audio Lifecycle Manager
 *
 * 管理和生命周期相关的动画播放和音频播放
 * 1、避免动画重复播放
 * */
class AVLifecycleManager(owner: LifecycleOwner) {

    private val lifecycleOwner = owner
    private val tag = "AVLifecycleManager"

    private sealed class LifecycleState {
        object Playing : LifecycleState()
        object Pause2 : LifecycleState()
        object Hide : LifecycleState()
        object Release : LifecycleState()
    }

    /**
     * Starts as Playing, so animations and audio started before any host pause begin at once.
     */
    private var state: LifecycleState = LifecycleState.Playing

    /// 运行中的动画集合
    private val animatorCacheList = mutableListOf<Animator>()
    /// 暂停时存放的动画集合，resume 时启动
    private val animatorList = mutableListOf<Animator>()

    /// 加载 lottie 的集合
    private val lottieCacheList = mutableListOf<LottieAnimationView>()
    /// 外部需要播放的 list，可以放在 resume 播放
    private val lottieList = mutableListOf<LottieAnimationView>()

    /// 正在管理的音频集合(播放时存入，完成或停止时移除)
    private val audioList = mutableListOf<QueuedMediaPlayer>()

    /**
     * 监听宿主生命周期
     * */
    fun initManager() {
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)

                if (state == LifecycleState.Playing) {
                    pause()
                }
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)

                // A state of Hide fails this check, so after hide() a host resume does nothing and
                // only an explicit resume() restarts playback.
                if (state == LifecycleState.Pause2) {
                    resume()
                }
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                // Release makes every start, resume and play method below return early, so nothing
                // new is queued after destroy.
                state = LifecycleState.Release

                // 动画清理
                if (animatorCacheList.size > 0) {
                    animatorCacheList.forEach {
                        // Listeners go before cancel because a cancelled Animator also reports its
                        // end, and the end listener would remove items from the list while forEach
                        // is still iterating it.
                        it.removeAllListeners()
                        it.cancel()
                    }
                }

                // Lottie 清理
                if (lottieCacheList.size > 0) {
                    lottieCacheList.forEach {
                        it.removeAllAnimatorListeners()
                        it.cancelAnimation()
                    }
                }
            }
        })
    }

    /**
     * Both Pause2 and Hide count as suspended; Release does not, but the callers return on Release
     * before asking.
     */
    private fun isSuspended(): Boolean = state == LifecycleState.Pause2 || state == LifecycleState.Hide

    /**
     * Resume 场景: 宿主的生命周期改变回调,应用场景
     * 1、Fragment 场景需要更新状态，也就是 hide 和 show
     * 2、Activity ON_PAUSE - ON_RESUME
     * */
    fun resume() {
        state = LifecycleState.Playing

        // RESUME 当前暂停的动画
        if (animatorCacheList.size > 0) {
            animatorCacheList.forEach {
                if (it.isPaused) {
                    it.resume()
                }
            }
        }

        // lottie resume 恢复
        if (lottieCacheList.size > 0) {
            lottieCacheList.forEach {
                // Every cached view that is not animating gets resumeAnimation, including views
                // that resumeLottieAnimation registered while the host was suspended.
                if (!it.isAnimating) {
                    it.resumeAnimation()
                    LogUtil.logInfo(tag, "resume ${it.imageAssetsFolder}")
                }
            }
        }

        // 暂停播放的动画，恢复执行
        if (animatorList.size > 0) {
            // Pending animators move into the running cache before they start, so their end
            // listener later finds and removes them there.
            animatorList.forEach {
                animatorCacheList.add(it)
                it.start()
            }
            animatorList.clear()
        }

        // 暂停的 lottie 中待播放的，可以重新播放
        if (lottieList.size > 0) {
            lottieList.forEach {
                it.playAnimation()
            }
            lottieList.clear()
        }

        // 暂停的音频可以进行 resume
        if (audioList.size > 0) {
            audioList.forEach {
                it.resume()
                // This turns auto-play back on after pause() turned it off.
                it.setAutoPlay(true)
            }
        }
    }

    /// Fragment 场景
    fun hide() {
        pause()

        // Set after pause() has written Pause2, so host onPause also skips pausing again and host
        // onResume skips resuming.
        state = LifecycleState.Hide
    }

    /// 宿主 onPause 时执行
    fun pause() {
        state = LifecycleState.Pause2

        // 动画暂停
        if (animatorCacheList.size > 0) {
            animatorCacheList.forEach {
                if (it.isRunning) {
                    it.pause()
                }
            }
        }

        // lottie 的暂停
        if (lottieCacheList.size > 0) {
            lottieCacheList.forEach {
                if (it.isAnimating) {
                    it.pauseAnimation()
                }
            }
        }


        // 暂停音频并关闭自动播放
        if (audioList.size > 0) {
            audioList.forEach {
                it.pause()
                it.setAutoPlay(false)
            }
        }
    }

    /**
     * 动画专用
     * 动画播放可以通过 AVLifecycleManager 管理，避免生命周期导致的重复播放问题，对用户非常不友好；
     * */
    fun startAnimation(
        animator: Animator
    ) {
        if (state == LifecycleState.Release) return

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The listener removes itself and its entry, so animatorCacheList holds only
                // animators that have not ended.
                animator.removeListener(this)
                animatorCacheList.remove(animator)
            }
        })

        if (isSuspended()) {
            animatorList.add(animator)
        } else {
            animatorCacheList.add(animator)

            animator.start()
        }
    }

    /**
     * 播放 lottie 动画的时候需要使用封装好的方式播放，避免生命周期导致的重复播放问题
     * */
    fun startLottieAnimation(view: LottieAnimationView) {
        if (state == LifecycleState.Release) return

        LogUtil.logInfo(tag, "startLottieAnimation:${view.id}")

        val listener = object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.removeAnimatorListener(this)
                lottieCacheList.remove(view)
                lottieList.remove(view)
            }
        }

        view.addAnimatorListener(listener)
        // The listener is kept in the view's tag so pauseLottieAnimation can detach it later. Any
        // earlier tag on the view is overwritten.
        view.tag = listener
        if (isSuspended()) {
            lottieList.add(view)
        } else {
            lottieCacheList.add(view)

            view.playAnimation()
        }
    }

    // 恢复 lottie 动画，宿主暂停时只加入集合，等生命周期恢复时再继续
    fun resumeLottieAnimation(view: LottieAnimationView) {
        if (state == LifecycleState.Release) return

        LogUtil.logInfo(tag, "resumeLottieAnimation:${view.id}")

        val listener = object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.removeAnimatorListener(this)
                lottieCacheList.remove(view)
            }
        }

        view.addAnimatorListener(listener)
        view.tag = listener
        // Added to the cache even while suspended, so the next resume() picks the view up through
        // its not-animating check.
        lottieCacheList.add(view)
        if (!isSuspended()) {
            view.resumeAnimation()
        }
    }

    fun pauseLottieAnimation(view: LottieAnimationView) {
        if (state == LifecycleState.Release) return

        LogUtil.logInfo(tag, "pauseLottieAnimation:${view.id}")

        lottieCacheList.remove(view)
        lottieList.remove(view)

        val pre = view.tag
        // The safe cast gives null when the tag holds something other than a listener.
        view.removeAnimatorListener(pre as? Animator.AnimatorListener)
        view.tag = null
        view.pauseAnimation()
    }

    /**
     * 播放和生命周期相关的音频
     * @param player 复用的 QueuedMediaPlayer
     * @param endListener 播放完成监听
     * @param errorListener 播放失败监听
     * @param doPlay 实际发起播放的操作
     * */
    fun playAudio(
        player: QueuedMediaPlayer,
        endListener: (() -> Unit)? = null,
        errorListener: (() -> Unit)? = null,
        doPlay: QueuedMediaPlayer.() -> Unit) {
        if (state == LifecycleState.Release) return

        player.setListener(object : QueuedMediaPlayer.PlaybackListener {
            override fun onCompletion() {
                player.setListener(null)
                // Only completion removes the player from audioList. The error path logs and calls
                // errorListener but keeps the player and listener in place.
                audioList.remove(player)
                // 播放完成的监听
                endListener?.invoke()
            }

            override fun onPlaybackError(e: Exception) {
                // 播放错误的兜底方案
                errorListener?.invoke()

                ExceptionUtil.logException(e)
            }
        })
        // While suspended, auto-play is false, and the next resume() sets it back to true.
        player.setAutoPlay(!isSuspended())
        audioList.add(player)
        // doPlay runs with the player as receiver, after the listener and auto-play flag are set
        // and the player is tracked.
        doPlay(player)
    }

    /**
     * 暂停音频并移出管理
     **/
    fun pauseAudio(player: QueuedMediaPlayer) {

        player.pause()
        // Once removed, lifecycle resume() no longer restarts this player until resumeAudio adds
        // it again.
        audioList.remove(player)

    }

    /**
     * 音频恢复
     * */
    fun resumeAudio(player: QueuedMediaPlayer) {
        // The state is not checked here, so this resumes the player even while the host is
        // suspended or released.
        player.resume()
        audioList.add(player)
    }

    /**
     * 移除监听并停止音频
     * */
    fun stopAudio(player: QueuedMediaPlayer) {
        // The listener is cleared first, so this manager's listener no longer forwards anything to
        // endListener or errorListener for this run.
        player.setListener(null)
        player.stop()
        audioList.remove(player)
    }
}

/**
 * The member playAudio for callers that name the playing step action=, player=, play= or
 * urlGenerator= (the member calls it doPlay). A call without such a name resolves to the member.
 */
fun AVLifecycleManager.playAudio(
    helper: QueuedMediaPlayer,
    endListener: (() -> Unit)? = null,
    errorListener: (() -> Unit)? = null,
    action: (QueuedMediaPlayer.() -> Unit)? = null,
    player: (QueuedMediaPlayer.() -> Unit)? = null,
    play: (QueuedMediaPlayer.() -> Unit)? = null,
    urlGenerator: ((QueuedMediaPlayer) -> Unit)? = null) {
    // The first non-null step wins in the order action, player, play, urlGenerator. For example, a
    // call giving only play= gets step = play. With none given, step is null and the playing step
    // does nothing.
    val step = action ?: player ?: play ?: urlGenerator
    // Member functions win over extensions, so this unnamed-lambda call resolves to the member
    // playAudio, and step receives the player as its argument.
    playAudio(helper, endListener, errorListener) { step?.invoke(this) }
}
