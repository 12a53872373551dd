/*
 * Shows the close button, clears the next card's speaker click and starts its voice animation,
 * then plays the audio of the word at the host's gameStep.
 */
package com.evdanix.module_phonics.have_a_exam_level2.view

import android.view.View
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.custom_view.WordCardView

class WordCardShowAction(
    private val nextView: WordCardView,
    private val host: ReadActivity,
    private val isFirst: Boolean,
) : (() -> Unit) {
    override fun invoke() {
        host.findViewById<View>(R.id.close_btn).visibility = View.VISIBLE
        nextView.setSpeakerClickCallback(null)
        nextView.playVoiceAnimation()
        host.playAudio(host.wordCardInfoList[host.gameStep].audioFile)
    }
}
