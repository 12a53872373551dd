/*
 * Calls endListener when the light animation ends, and unhooks itself first.
 */
package com.evdanix.module_phonics.picture_park.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.evdanix.module_library.widget.SimpleLottieAnimationView

/**
 * Runs endListener once, when the letter's light animation ends.
 */
class LightLottieEndListener(private val lottieView: SimpleLottieAnimationView, private val endListener: () -> Unit) :
        AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Removal comes before the callback, so a replay started by endListener does not run it
        // again.
        lottieView.removeAnimatorListener(this)
        endListener()
    }
}
