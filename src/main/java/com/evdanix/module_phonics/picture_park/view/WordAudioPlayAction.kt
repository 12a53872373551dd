/*
 * Plays a card's audio by taking its index in wordCardViews and using the entry at that index in
 * wordCardInfoList.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_phonics.custom_view.WordCardView

class WordAudioPlayAction(
    private val view: WordCardView,
    private val activity: PictureParkSpellActivity
) : () -> Unit {
    override fun invoke() {
        val indexOf = activity.wordCardViews.indexOf(view)
        val item = activity.wordCardInfoList[indexOf]
        activity.playAudio(item.audioFile)
    }
}
