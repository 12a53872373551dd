/*
 * Copies each frame's animated value into both the X and Y scale of a word card; the animator must
 * produce Float values or the cast fails.
 */
package com.evdanix.module_phonics.have_a_exam_level2.view

import android.animation.ValueAnimator
import com.evdanix.module_phonics.custom_view.WordCardView

/**
 * 单词卡片缩放动画更新监听
 */
class CardScaleUpdateListener(private val view: WordCardView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        view.scaleX = value
        view.scaleY = value
    }
}
