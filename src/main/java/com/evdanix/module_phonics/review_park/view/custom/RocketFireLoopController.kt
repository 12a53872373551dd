/*
 * Plays a Lottie rocket animation in two phases. Registered as the view's listener, it caps the
 * first run at frame 320, then switches to stand-by and replays frames 163 to 320 each time the
 * animation ends. ejecting separately grows the view from 1x to 2x over one second.
 */
package com.evdanix.module_phonics.review_park.view.custom

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import com.airbnb.lottie.LottieAnimationView

/**
 * 描述:火箭发射动画
 */
class RocketFireLoopController(private val lottie: LottieAnimationView) :
    AnimatorListenerAdapter() {

    /**
     * Starts in activation. onAnimationEnd moves it to stand-by, and nothing moves it back.
     */
    private var state:RocketFireState = RocketFireState.StateActivation

    init {
        lottie.addAnimatorListener(this)
    }

    fun ejecting() {
        // 以左侧中点为缩放中心
        lottie.pivotX = 0f
        // Height is read at call time. Before layout it is 0, which puts the pivot at the top-left
        // corner.
        lottie.pivotY = lottie.height.toFloat() / 2f
        val valueAnimator = ValueAnimator.ofFloat(1f, 2f)
        valueAnimator.duration = 1000
        valueAnimator.addUpdateListener{
            lottie.scaleX = it.animatedValue as Float
            lottie.scaleY = it.animatedValue as Float
        }
        valueAnimator.start()
    }

    override fun onAnimationStart(animation: Animator?) {
        if (state != RocketFireState.StateActivation) return
        lottie.setMaxFrame(320)
    }

    override fun onAnimationEnd(animation: Animator?) {
        when (state) {
            RocketFireState.StateActivation -> {
                state = RocketFireState.StateStandBy
                lottie.setMinFrame(163)
                lottie.setMaxFrame(320)
                lottie.playAnimation()
            }
            RocketFireState.StateStandBy -> {
                lottie.playAnimation()
            }
        }
    }

}
