/*
 * Hooks the first entry phase. At its start, the read-letter prompt plays on wordPlayer. At its
 * end, a trumpet sound plays on audioPlayer, followed by the letter's pronunciation on wordPlayer,
 * in the same two steps WordLetterEndListener uses with a different raw sound.
 */
package com.evdanix.module_phonics.word.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.evdanix.module_library.manager.playAudio
import com.evdanix.module_phonics.R

class WordLetterStartListener(private val task: WordEnterTask) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator?) {
        task.activity.getAvLifecycleManager()
                .playAudio(task.activity.wordPlayer) {
                    playRawResource(R.raw.phs_word_learn_read_letter)
                }
        // AnimatorListenerAdapter's own methods are empty, so calling super after the audio
        // changes nothing.
        super.onAnimationStart(animation)
    }

    override fun onAnimationEnd(animation: Animator?) {
        task.activity.getAvLifecycleManager()
                .playAudio(
                        task.activity.audioPlayer,
                        {
                            task.activity.getAvLifecycleManager()
                                    .playAudio(task.activity.wordPlayer) {
                                        playPath(task.activity.learnData.letterAudioUrl)
                                    }
                        }
                ) {
                    playRawResource(R.raw.phs_word_learn_trumpet)
                }
    }
}
