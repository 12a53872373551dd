/*
 * Grows a word card out of a small card's position into its own place while fading in a shadow
 * over 500 ms. The constructor's fields are read back by ShowCardAnimationEndAction, which is
 * chained on the set's end, and the set is started through the activity's lifecycle manager.
 */
package com.evdanix.module_phonics.picture_park.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import com.evdanix.module_library.utils.extensions.doOnEnd
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.custom_view.WordCardView
import com.evdanix.module_phonics.picture_park.bean.PictureParkPracticeData

class ShowCardAnimation(val cardView: WordCardView, val activity:PictureParkPracticeActivity,
                        val data:PictureParkPracticeData, val smallCard:View, val index: Int):Function0<Unit>{
    override fun invoke() {
        // A top-left pivot makes the scale grow from the same corner that the translation offsets
        // are measured from.
        cardView.pivotX = 0.0f
        cardView.pivotY = 0.0f
        // Starts at the gap between the small and big card, e.g. lefts 100 and 40 give 60, then
        // slides back to 0.
        val transitionX = ObjectAnimator.ofFloat(activity.findViewById<WordCardView>(R.id.show_card), "translationX", (smallCard.left - cardView.left.toFloat()), 0.0f)
        val transitionY = ObjectAnimator.ofFloat(activity.findViewById<WordCardView>(R.id.show_card), "translationY", (smallCard.top - cardView.top.toFloat()), 0.0f)
        val scaleX = ObjectAnimator.ofFloat(activity.findViewById<WordCardView>(R.id.show_card), "scaleX", cardView.scaleX, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(activity.findViewById<WordCardView>(R.id.show_card), "scaleY", cardView.scaleY, 1.0f)
        val alpha = ObjectAnimator.ofFloat(activity.findViewById<View>(R.id.show_shadow), "alpha", 0.0f, 1.0f)
        val set = AnimatorSet()
        set.playTogether(transitionX, transitionY, scaleX, scaleY, alpha)
        set.duration = 500
        set.doOnEnd(ShowCardAnimationEndAction(this))
        activity.getAvLifecycleManager().startAnimation(set)
    }

}
