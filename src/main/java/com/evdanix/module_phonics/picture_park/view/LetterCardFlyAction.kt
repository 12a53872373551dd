/*
 * The action runs as a plain function and reads and changes the practice activity's shared state:
 * containerCards, currentWord, letterViews, lights, showLettersAndWord and mData. currentWord goes
 * up only when the animation ends, so while it plays the slot index still belongs to the word just
 * finished.
 */
package com.evdanix.module_phonics.picture_park.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import com.evdanix.module_library.utils.extensions.doOnEnd

/**
 * The collected card flies into its slot in the collection strip; then the next word comes, or,
 * after the last one, the result is sent and the settlement shown.
 */
class LetterCardFlyAction(private val activity: PictureParkPracticeActivity) : () -> Unit {
    override fun invoke() {
        val card = activity.findViewById<com.evdanix.module_phonics.custom_view.WordCardView>(com.evdanix.module_phonics.R.id.letter_card)
        val slot = activity.containerCards[activity.currentWord]
        // With the pivot at the top-left corner, scaling leaves that corner in place, so the card
        // lands on the slot's corner. For example, card.left 100 and slot.left 500 give
        // translationX 400, and a card width of 240 with a slot width of 120 gives scaleX 0.5.
        card.pivotX = 0f
        card.pivotY = 0f
        val set = AnimatorSet()
        // coerceAtLeast(1) keeps an unlaid card of size 0 from dividing by zero.
        set.playTogether(ObjectAnimator.ofFloat(card, "translationX", 0f, (slot.left - card.left).toFloat()),
                ObjectAnimator.ofFloat(card, "translationY", 0f, (slot.top - card.top).toFloat()),
                ObjectAnimator.ofFloat(card, "scaleX", 1f, slot.width.toFloat() / card.width.coerceAtLeast(1)),
                ObjectAnimator.ofFloat(card, "scaleY", 1f, slot.height.toFloat() / card.height.coerceAtLeast(1)))
        set.duration = 600
        set.doOnEnd {
            slot.visibility = View.VISIBLE
            // With five words, the fifth card makes this 5 and the else branch runs.
            activity.currentWord++
            if (activity.currentWord < activity.mData.naturalSpellWordPictureBooksDtos.size) {
                activity.letterViews.forEach { it.visibility = View.VISIBLE }
                activity.lights.forEach { it.visibility = View.VISIBLE }
                activity.showLettersAndWord.run()
                activity.getLoopPlayPrompt().setAudios(activity.mData.naturalSpellWordPictureBooksDtos[activity.currentWord].childVoice)
                activity.getLoopPlayPrompt().start(0)
                // Taps come back only once the next word is set up.
                activity.isScreenClickable = true
            } else {
                // The star sent is maxStar itself, with no count of wrong picks.
                activity.submitStudyInfo(activity.mData.unitId, 0, activity.mData.maxStar) { star ->
                    activity.showPlayScoreSettlementDialog(star, { activity.finish() })
                }
            }
        }
        activity.getAvLifecycleManager().startAnimation(set)
    }
}
