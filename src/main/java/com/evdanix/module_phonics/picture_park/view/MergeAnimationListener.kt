package com.evdanix.module_phonics.picture_park.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * The letter has reached the card: the letters go, the card's picture turns from gray to colour
 * and the word is read.
 */
class MergeAnimationListener(private val activity: PictureParkPracticeActivity, private val destArray: IntArray,
                             private val srcArray: IntArray, private val destView: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        activity.letterViews.forEach { it.visibility = View.INVISIBLE }
        activity.lights.forEach { it.visibility = View.INVISIBLE }
        activity.findViewById<com.evdanix.module_phonics.custom_view.WordCardView>(com.evdanix.module_phonics.R.id.letter_card).startCardTransition(800)
        activity.readAndCollectCard()
    }
}
