/*
 * Runs endlessly looping property animations (alpha pulse, X/Y scale pulse, rotation, and
 * translation through a list of points) on views, and ties them to a LifecycleOwner. The Builder
 * collects settings, and build copies them into read-only fields of the manager. startAnimation
 * creates one AnimatorSet per view and records it. The lifecycle callbacks then act on every
 * recorded set: they pause it on ON_PAUSE, resume it on ON_RESUME, and cancel it and unregister
 * the observer on ON_DESTROY.
 */
package com.evdanix.module_library.utils.infiniteAnimatorUtil

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.PointF
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.evdanix.module_library.utils.LogUtil

/**
 * @Description: 无限循环动画管理
 */
class InfiniteAnimatorManager private constructor(builder: Builder) : LifecycleObserver {

    private val tag = "InfiniteAnimatorManager"

    /**
     * Holds every started set so the lifecycle callbacks can reach it; only stopAnimation empties
     * it.
     */
    private val animatorSets = ArrayList<AnimatorSet>()

    /**
     * Set to null on destroy; bindLifecycle can set it again.
     */
    private var owner: LifecycleOwner? = builder.owner

    private val translates = builder.translates
    private val translateMode = builder.translateMode
    private val translateListener = builder.translateListener
    private val alphaFrom = builder.alphaFrom
    private val alphaTo = builder.alphaTo
    private val scaleXFrom = builder.scaleXFrom
    private val scaleXTo = builder.scaleXTo
    private val scaleYFrom = builder.scaleYFrom
    private val scaleYTo = builder.scaleYTo
    private val pivotReset = builder.pivotReset
    private val pivotX = builder.pivotX
    private val pivotY = builder.pivotY
    private val rotateRepeatMode = builder.rotateRepeatMode
    private val rotateFrom = builder.rotateFrom
    private val rotateTo = builder.rotateTo
    private val duration = builder.duration
    private val alphaDuration = builder.alphaDuration
    private val scaleDuration = builder.scaleDuration
    private val rotateDuration = builder.rotateDuration
    private val translateDuration = builder.translateDuration

    /**
     * With a null owner nothing observes lifecycle events until bindLifecycle is called, so pause,
     * resume and cleanup would have to be called by hand.
     */
    init {
        owner?.lifecycle?.addObserver(this)
    }

    fun startAnimation(vararg views: View) {
        for (view in views) {
            startPropertyAnimation(view)
        }
    }

    /**
     * 执行组合属性动画
     */
    private fun startPropertyAnimation(view: View) {
        val animatorSet = AnimatorSet()
        val ats = ArrayList<Animator>()

        alphaTo?.let {
            // The keyframes go from, to target, back to from, so each RESTART cycle ends where it
            // began; with alphaFrom 1 and alphaTo 0.3 the view fades 1 to 0.3 to 1.
            val alpha = ObjectAnimator.ofFloat(view, "alpha", alphaFrom, it, alphaFrom)
            alpha.repeatCount = ValueAnimator.INFINITE
            alpha.repeatMode = ValueAnimator.RESTART
            alphaDuration?.let { alpha.duration = it }
            ats.add(alpha)
        }
        scaleXTo?.let {
            val scaleX = ObjectAnimator.ofFloat(view, "scaleX", scaleXFrom, it, scaleXFrom)
            // The Y scale runs only when scaleXTo is set, and uses scaleXTo when scaleYTo is null;
            // scaleXTo 1.2 alone gives a uniform 1 to 1.2 to 1 pulse.
            val scaleY = ObjectAnimator.ofFloat(view, "scaleY", scaleYFrom, scaleYTo ?: it, scaleYFrom)
            scaleX.repeatCount = ValueAnimator.INFINITE
            scaleX.repeatMode = ValueAnimator.RESTART
            scaleY.repeatCount = ValueAnimator.INFINITE
            scaleY.repeatMode = ValueAnimator.RESTART
            scaleDuration?.let {
                scaleX.duration = it
                scaleY.duration = it
            }
            ats.add(scaleX)
            ats.add(scaleY)
        }
        rotateTo?.let {
            // Only two keyframes, so under the default RESTART mode rotation jumps back to
            // rotateFrom each cycle; 0 to 360 hides the jump.
            val rotation = ObjectAnimator.ofFloat(view, "Rotation", rotateFrom, it)
            rotation.repeatCount = ValueAnimator.INFINITE
            rotation.repeatMode = rotateRepeatMode
            rotateDuration?.let { rotation.duration = it }
            ats.add(rotation)
        }
        if (translates.isNotEmpty()) {
            // Points are split into parallel X and Y keyframe arrays of equal length, so both axes
            // stay in step; [(0,0),(20,-10)] moves X 0 to 20 and Y 0 to -10, then back under
            // REVERSE.
            val translateX = ObjectAnimator.ofFloat(view, "TranslationX", *translates.map { it.x }.toFloatArray())
            val translateY = ObjectAnimator.ofFloat(view, "TranslationY", *translates.map { it.y }.toFloatArray())
            translateX.repeatCount = ValueAnimator.INFINITE
            translateX.repeatMode = translateMode
            translateY.repeatCount = ValueAnimator.INFINITE
            translateY.repeatMode = translateMode
            // Attached to translateX only, so listener callbacks fire once per cycle instead of
            // twice.
            translateListener?.let { translateX.addListener(it) }
            translateDuration?.let {
                translateX.duration = it
                translateY.duration = it
            }
            ats.add(translateX)
            ats.add(translateY)
        }

        // With no target configured, nothing is started or recorded and the pivot is left alone.
        if (ats.size <= 0) return
        // When set, the set-wide duration is passed to every child, overriding alphaDuration,
        // scaleDuration, rotateDuration and translateDuration.
        duration?.let { animatorSet.duration = it }
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.playTogether(ats)
        animatorSet.start()
        animatorSets.add(animatorSet)

        if (pivotReset) {
            // Posted so it runs after the view has been measured; run immediately before layout,
            // measured sizes may still be zero.
            view.post(PivotCenterTask(view))
        }
    }

    /**
     * 结束动画 释放内存
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun stopAnimation() {
        // Cancelling and clearing drops references to the animated views; removing the observer
        // stops further lifecycle callbacks.
        if (animatorSets.size > 0) {
            for (animatorSet in animatorSets) {
                animatorSet.cancel()
            }
            animatorSets.clear()
        }
        owner?.lifecycle?.removeObserver(this)
        owner = null
        LogUtil.logWarn(tag, "ON_DESTROY!!")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pauseAnimation() {
        if (animatorSets.size >= 1) {
            for (set in animatorSets) {
                set.pause()
            }
        }
        LogUtil.logWarn(tag, "ON_PAUSE!!")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resumeAnimation() {
        if (animatorSets.size >= 1) {
            for (set in animatorSets) {
                set.resume()
            }
        }
        LogUtil.logWarn(tag, "ON_RESUME!!")
    }

    /**
     * 重新绑定生命周期
     *
     * @param lifecycleOwner LifecycleOwner
     */
    fun bindLifecycle(lifecycleOwner: LifecycleOwner?) {
        // A null owner is ignored, keeping the current binding state.
        if (lifecycleOwner != null) {
            owner = lifecycleOwner
            lifecycleOwner.lifecycle.addObserver(this)
        }
    }

    /**
     * Mutable settings read once by build; a null target (alphaTo, scaleXTo, rotateTo) or an empty
     * translates list leaves that animation out.
     */
    class Builder {
        var owner: LifecycleOwner? = null
        var translates = emptyList<PointF>()
        var translateMode = ValueAnimator.REVERSE
        var translateListener: AnimatorListenerAdapter? = null
        var alphaFrom = 1F
        var alphaTo: Float? = null
        var scaleXFrom = 1F
        var scaleXTo: Float? = null
        var scaleYFrom = 1F
        var scaleYTo: Float? = null
        var pivotReset = true
        var pivotX = -1F
        var pivotY = -1F
        var rotateRepeatMode = ValueAnimator.RESTART
        var rotateFrom = 0F
        var rotateTo: Float? = null
        var duration: Long? = null
        var alphaDuration: Long? = null
        var scaleDuration: Long? = null
        var rotateDuration: Long? = null
        var translateDuration: Long? = null

        fun build(): InfiniteAnimatorManager {
            return InfiniteAnimatorManager(this)
        }
    }

    private class PivotCenterTask(private val view: View) : Runnable {
        override fun run() {
            // Integer division before conversion, so a width of 101 gives pivot 50, not 50.5.
            view.pivotX = (view.measuredWidth / 2).toFloat()
            view.pivotY = (view.measuredHeight / 2).toFloat()
        }
    }
}
