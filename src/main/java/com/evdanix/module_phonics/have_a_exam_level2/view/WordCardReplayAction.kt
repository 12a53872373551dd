/*
 * Stops a card's voice animation, then sets its speaker click so that it replays the host's
 * current word.
 */
package com.evdanix.module_phonics.have_a_exam_level2.view

import com.evdanix.module_phonics.custom_view.WordCardView

class WordCardReplayAction(
    private val cardView: WordCardView,
    private val host: ReadActivity,
    private val isFirst: Boolean,
) : (() -> Unit) {
    override fun invoke() {
        cardView.pauseVoiceAnimation()
        cardView.setSpeakerClickCallback {
            host.replayCurrentWord()
        }
    }
}
