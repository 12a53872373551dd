/*
 * Handles taps on the spelling screen. A word-card tap, when the activity allows one, queues an
 * animation task for a copy of that card and deals cards. A close-button tap restores the current
 * card, advances to the next card and hides the button and mask.
 */
package com.evdanix.module_phonics.picture_park.view

import android.view.View
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.custom_view.WordCardView
import com.evdanix.module_phonics.picture_park.custom.WordCardAnimTask

class CardClickListener(private val activity: PictureParkSpellActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Both checks must pass before a card tap counts; the close-button check below runs either
        // way.
        if (activity.canClickCard() && activity.checkClickAccess()) {
            if (view is WordCardView) {
                activity.getSpeechEvaluatorController()?.stopEvaluating()
                activity.setCardsEnabled(false)
                activity.addToWordCardViews(view)
                activity.animSetQueue.add(
                    (WordCardAnimTask(
                        view.copyCardView(),
                        rollBackAction = {
                            activity.playAudio(activity.pictureParkSpellData.guideAudioEnglishUrl) {
                                // On rollback, the cards return and are dealt again only after the
                                // guide audio has finished.
                                activity.cardReturnToOriginalPosition()
                                activity.dealCards()
                            }
                        }
                    ))
                )
                activity.dealCards()
            }
        }

        if (view == activity.findViewById<View>(R.id.close_btn)) { //单词解释页面的关闭按钮

            val word = activity.getCurrentWordCardView() ?: return
            word.showBackground()
            // Queued animation tasks are dropped before the card flips back and the next card
            // comes up.
            activity.animSetQueue.clear()
            activity.flipWordCard(false)
            word.pauseVoiceAnimation()
            activity.sixCardShuffle1()
            activity.moveToNextCard()
            activity.findViewById<View>(R.id.close_btn).visibility = View.INVISIBLE
            activity.findViewById<View>(R.id.card_mask).visibility = View.INVISIBLE
            val wordCardView = activity.getCurrentWordCardView()
            wordCardView?.setSpeakerClickCallback(null)
        }
    }

}
