/*
 * Hides a flown card and clears its translation when its animation ends; only the listener whose
 * captured index is 2 tells the host that the card bag is filled.
 */
package com.evdanix.module_phonics.have_a_exam_level2.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * 卡片袋动画结束回调
 */
class CardFlyEndListener(
    private val cardView: View,
    private val host: ReadActivity,
    private val startLoc: IntArray,
    private val endLoc: IntArray,
    private val endCardView: Ref.ObjectRef<*>,
    private val flyingIndexRef: Ref.IntRef
) : AnimatorListenerAdapter() {

    /**
     * Copied at construction, so later changes to the shared ref do not reach this listener.
     */
    private val animIndex: Int = flyingIndexRef.element

    override fun onAnimationEnd(animation: Animator?) {
        cardView.visibility = View.INVISIBLE
        cardView.translationX = 0f
        cardView.translationY = 0f
        when (animIndex) {
            2 -> host.onCardBagFilled()
        }
    }
}
