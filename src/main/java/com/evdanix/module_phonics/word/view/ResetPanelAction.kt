/*
 * Callback that pauses the second lifecycle manager, moves the panel background back to x 0 and
 * hides it, and returns both animal states to waiting. It then restarts the word player, whose
 * completion goes to FinishGoHomeDelegate.
 */
package com.evdanix.module_phonics.word.view

import android.view.View
import com.evdanix.module_library.widget.background_imageview.BackgroundImageView
import com.evdanix.module_phonics.R

class ResetPanelAction(private val activity: WordPlayFollowActivity) : Function0<Unit> {
    override fun invoke() {
        activity.avLifecycleManager2.pause()
        activity.findViewById<BackgroundImageView>(R.id.word_play_panel_bg).translationX = 0f
        activity.findViewById<BackgroundImageView>(R.id.word_play_panel_bg).visibility = View.GONE

        activity.childrenState = WordPlayFollowActivity.AnimalState.WaitingState
        activity.parentsState = WordPlayFollowActivity.AnimalState.WaitingState

        // When from is 1, only the letter-choice audio is queued; every other value also queues
        // the current word's audio, so 2–4 and else behave the same.
        activity.avLifecycleManager.playAudio(activity.wordPlayer, FinishGoHomeDelegate(activity),
                onStart = {
                    when(activity.from){
                        1->{
                            it.enqueuePaths(activity.model.chooseLetterUrl)
                        }
                        2, 3, 4->{
                            it.enqueuePaths(activity.model.chooseLetterUrl,activity.words[activity.curWord].wordAudioUrl)
                        }
                        else->{
                            it.enqueuePaths(activity.model.chooseLetterUrl,activity.words[activity.curWord].wordAudioUrl)
                        }
                    }

                })
    }
}
