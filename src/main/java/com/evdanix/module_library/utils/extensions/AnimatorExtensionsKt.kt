package com.evdanix.module_library.utils.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import com.airbnb.lottie.LottieAnimationView

/**
 * Runs action once the animator ends (also after cancel, as Animator reports end then). Returns the
 * listener, so it can be removed again.
 */
fun Animator.doOnEnd(action: (Animator) -> Unit): Animator.AnimatorListener =
    object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            action(animation)
        }
    }.also { addListener(it) }

/**
 * Runs action each time the Lottie animation starts.
 */
fun LottieAnimationView.onLottieStart(action: () -> Unit) {
    addAnimatorListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            action()
        }
    })
}

/**
 * Runs action each time the Lottie animation ends.
 */
fun LottieAnimationView.doOnLottieEnd(action: () -> Unit) {
    addAnimatorListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            action()
        }
    })
}

/**
 * Runs action on every frame of the Lottie animation.
 */
fun LottieAnimationView.doOnLottieUpdate(action: (ValueAnimator) -> Unit) {
    addAnimatorUpdateListener { action(it) }
}
