package com.evdanix.module_phonics.letter_sound.view.custom

import android.animation.ValueAnimator
import android.graphics.Point

/**
 * One roll of the picture that follows the pen when the child starts tracing a letter: where it
 * starts, which way it rolls (type 0 right, 1 left) and how far it got (0..1), driven by its
 * RotatePicAnimator.
 */
class RotatePic(val point: Point, val type: Int, progress: Float) {

    var progress = progress
        private set

    private var animator: ValueAnimator? = null

    fun attach(animator: ValueAnimator) {
        this.animator = animator
    }

    fun setProgress(progress: Float) {
        this.progress = progress
    }
}
