/*
 * When the second entry phase ends, plays the jump sound on audioPlayer, then the letter's
 * pronunciation from learnData.letterAudioUrl on wordPlayer. The trailing block picks what each
 * player plays, and the lambda before it is the follow-up step.
 */
package com.evdanix.module_phonics.word.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.evdanix.module_library.manager.playAudio
import com.evdanix.module_phonics.R

class WordLetterEndListener(private val task: WordEnterTask) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        task.activity.getAvLifecycleManager()
                .playAudio(
                        task.activity.audioPlayer,
                        {
                            // 跳跃音效结束后播放字母读音
                            task.activity.getAvLifecycleManager()
                                    .playAudio(task.activity.wordPlayer) {
                                        playPath(task.activity.learnData.letterAudioUrl)
                                    }
                        }
                ) {
                    playRawResource(R.raw.phs_word_learn_jump)
                }
    }
}
