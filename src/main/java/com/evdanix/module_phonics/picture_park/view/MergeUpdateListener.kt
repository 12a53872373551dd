package com.evdanix.module_phonics.picture_park.view

import android.animation.ValueAnimator
import android.view.View

/**
 * While the right letter flies into the card, the other letters fade out.
 */
class MergeUpdateListener(private val letterView: View, private val activity: PictureParkPracticeActivity,
                          private val destArray: IntArray, private val srcArray: IntArray, private val destView: View) :
        ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        activity.letterViews.filter { it != letterView }.forEach {
            it.alpha = (it.alpha).coerceAtMost(1f - animation.animatedFraction)
        }
    }
}
