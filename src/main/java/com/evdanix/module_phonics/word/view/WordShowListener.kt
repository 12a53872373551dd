/*
 * When its animation starts, this listener plays the current word's audio on the word player and
 * the scale sound on the audio player, both through the AV lifecycle manager.
 */
package com.evdanix.module_phonics.word.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.evdanix.module_phonics.R

internal class WordShowListener(private val activity: WordLearnActivity) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator?) {
        // curWord indexes wordList directly, so it must be within the list's range when the
        // animation starts.
        activity.getAvLifecycleManager().playAudio(
            activity.wordPlayer
        ) { playPath(activity.wordList[activity.curWord].wordAudioUrl) }
        activity.getAvLifecycleManager().playAudio(
            activity.audioPlayer
        ) { playRawResource(R.raw.phs_word_learn_scale) }
    }

}
