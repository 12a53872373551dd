/*
 * Drives a RotatePic through one 800 ms pass of progress from 0 to 1, attaching itself at
 * construction and pushing each frame's fraction to the view before calling the callback.
 */
package com.evdanix.module_phonics.letter_sound.view.custom

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

internal class RotatePicAnimator(val rotatePic: RotatePic, val callback: () -> Unit) :
    ValueAnimator() {

    init {
        setFloatValues(0f, 1f)
        duration = 800
        rotatePic.attach(this)
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                // Resets progress on every start, so a restarted run begins from the first frame.
                rotatePic.setProgress(0f)
            }
        })
        addUpdateListener {
            rotatePic.setProgress(it.animatedFraction)
            callback()
        }
    }
}
