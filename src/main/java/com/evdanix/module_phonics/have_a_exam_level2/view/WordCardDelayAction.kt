/*
 * On invoke, waits 500 ms on the card at cardIndex in the host's card order, queues a word
 * animation task for that card and restarts the host's animation queue; cardIndex must be valid in
 * both cardActionOrder and wordCardInfoList.
 */
package com.evdanix.module_phonics.have_a_exam_level2.view

import com.evdanix.module_phonics.picture_park.custom.WordCardAnimTask

class WordCardDelayAction(
    private val host: ReadActivity,
    private val cardIndex: Int,
) : (() -> Unit) {
    override fun invoke() {
        host.cardActionOrder[cardIndex].postDelayed({
        host.animatorPlaying.add(
            WordCardAnimTask(
                host.cardActionOrder[cardIndex].getWordAnimation(),
                {
                    host.playAudio(host.wordCardInfoList[cardIndex].audioFile)
                },
                {
                    // With fewer than 3 retries the word is retried at once; from 3 on, the host
                    // shows a word dialog and only its confirmation calls onRetryConfirmed.
                    if (host.retryCount < 3) {
                        host.retryWord()
                    } else {
                        host.showWordDialog {
                            host.onRetryConfirmed()
                        }
                    }
                })
        )
        host.startAnimationQueue()
    }, 500)
    }
}
