/*
 * When its animation starts, this listener plays the learn data's letter audio URL on the
 * activity's audio player through the AV lifecycle manager.
 */
package com.evdanix.module_phonics.word.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class LetterShowListener(private val activity: WordLearnActivity) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator?) {
        activity.getAvLifecycleManager().playAudio(
            activity.audioPlayer
        ) { playPath(activity.learnData.letterAudioUrl) }
    }

}
