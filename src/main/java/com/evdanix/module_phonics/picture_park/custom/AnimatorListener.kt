package com.evdanix.module_phonics.picture_park.custom

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Runs the current task's start and end steps around an animation, then the end callback (the
 * next animation of the queue).
 */
class AnimatorListener(private var endCallback: (() -> Unit)? = null) : AnimatorListenerAdapter() {
    private var startTask: (() -> Unit)? = null
    private var endTask: (() -> Unit)? = null

    fun setStartTask(task: (() -> Unit)?) {
        startTask = task
    }

    fun setEndTask(task: (() -> Unit)?) {
        endTask = task
    }

    fun setEndCallback(callback: () -> Unit) {
        endCallback = callback
    }

    override fun onAnimationStart(animation: Animator) {
        startTask?.invoke()
    }

    override fun onAnimationEnd(animation: Animator) {
        animation.removeListener(this)
        endTask?.invoke()
        endCallback?.invoke()
    }
}
