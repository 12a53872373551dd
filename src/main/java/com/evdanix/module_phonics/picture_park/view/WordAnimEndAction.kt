/*
 * When a word animation ends, it stops the card's voice animation and makes the current card's
 * speaker button replay the animation.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_phonics.custom_view.WordCardView

class WordAnimEndAction(
    private val view: WordCardView,
    private val activity: PictureParkSpellActivity
) : () -> Unit {
    override fun invoke() {
        view.pauseVoiceAnimation()

        // tapping the speaker replays the word animation
        activity.getCurrentWordCardView()?.setSpeakerClickCallback {
            activity.playWordAnimation()
        }
    }

}
