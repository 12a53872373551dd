/*
 * Moves the enlarged show card back into the slot of the card that was won, fades its shadow, and
 * then hands control back to the practice. The target is computed from the current layout of both
 * views, so this must run after both are laid out.
 */
package com.evdanix.module_phonics.picture_park.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import com.evdanix.module_library.utils.extensions.doOnEnd
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.custom_view.WordCardView

/**
 * The shown card has turned over: it shrinks back into its slot of the collection strip, and the
 * practice goes on.
 */
class ShrinkToSmallCardAction(private val activity: PictureParkPracticeActivity, private val gotCard: View) : () -> Unit {
    override fun invoke() {
        // The card's start values are its current translation and scale, so the move begins from
        // where the show animation left it.
        val card = activity.findViewById<WordCardView>(R.id.show_card)
        val shadow = activity.findViewById<View>(R.id.show_shadow)
        val set = AnimatorSet()
        // Scaling pivots on the card's centre, so the translation lines up the centres. For
        // example, card left 100 and width 400, slot left 20 and width 100: translationX is
        // 20-100-150 = -230 and scaleX is 0.25, which puts both centres at 70.
        set.playTogether(
                ObjectAnimator.ofFloat(card, "translationX", card.translationX,
                        (gotCard.left - card.left - (card.width - gotCard.width) / 2).toFloat()),
                ObjectAnimator.ofFloat(card, "translationY", card.translationY,
                        (gotCard.top - card.top - (card.height - gotCard.height) / 2).toFloat()),
                ObjectAnimator.ofFloat(card, "scaleX", card.scaleX, gotCard.width.toFloat() / card.width.coerceAtLeast(1)),
                ObjectAnimator.ofFloat(card, "scaleY", card.scaleY, gotCard.height.toFloat() / card.height.coerceAtLeast(1)),
                ObjectAnimator.ofFloat(shadow, "alpha", shadow.alpha, 0f))
        // All five animators share this 500 ms.
        set.duration = 500
        // The swap happens only at the end: the small card appears once the big one is gone, and
        // clicks and the looping prompt come back only then.
        set.doOnEnd {
            card.visibility = View.GONE
            shadow.visibility = View.GONE
            gotCard.visibility = View.VISIBLE
            activity.isScreenClickable = true
            activity.getLoopPlayPrompt().start()
        }
        activity.getAvLifecycleManager().startAnimation(set)
    }
}
