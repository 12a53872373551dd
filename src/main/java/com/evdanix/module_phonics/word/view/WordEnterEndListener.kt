/*
 * Handles the end of the letter's entry animation. The letter image returns to zero translation,
 * the jump sound plays, and the letter is enabled again. The highlight word task then runs, unless
 * the screen lock check takes it instead.
 */
package com.evdanix.module_phonics.word.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import androidx.appcompat.widget.AppCompatImageView
import com.evdanix.module_phonics.R

internal class WordEnterEndListener(
    private val enterTask: WordEnterTask,
    private val firstSet: AnimatorSet,
    private val secondSet: AnimatorSet,
    private val thirdSet: AnimatorSet
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        enterTask.activity.findViewById<AppCompatImageView>(R.id.word_read_letter).translationX = 0f
        enterTask.activity.findViewById<AppCompatImageView>(R.id.word_read_letter).translationY = 0f
        enterTask.activity.getAvLifecycleManager().playAudio(
            enterTask.activity.audioPlayer
        ) { playRawResource(R.raw.phs_word_learn_jump) }
        enterTask.activity.findViewById<AppCompatImageView>(R.id.word_read_letter).isEnabled = true
        // When isScreenLockedAndCache returns true for the highlight task, the method returns here
        // and does not run the task.
        if (enterTask.activity.isScreenLockedAndCache(enterTask.activity.highlightWordTask)) return
        enterTask.activity.highlightWordTask.run()
    }
}
