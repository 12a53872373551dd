/*
 * Starts a word animation by clearing the speaker callback, then playing the card's voice
 * animation and audio.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_phonics.custom_view.WordCardView

class WordAnimStartAction(
    private val view: WordCardView,
    private val activity: PictureParkSpellActivity
) : () -> Unit {
    override fun invoke() {

        activity.getCurrentWordCardView()?.setSpeakerClickCallback(null)
        view.playVoiceAnimation()

        // The card's index here must match its entry in wordCardInfoList.
        val indexOf = activity.wordCardViews.indexOf(view)
        val item = activity.wordCardInfoList[indexOf]
        activity.playAudio(item.audioFile)
    }
}
