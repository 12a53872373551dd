/*
 * When the walk animation ends, tells the activity that going home has finished, unless the
 * activity is already dead.
 */
package com.evdanix.module_phonics.word.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class GoHomeAnimatorListener(val host: GoHomeAnimationAction) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        if (!host.activity.isActivityDead) {
            host.activity.onGoHomeFinished()
        }
    }
}
