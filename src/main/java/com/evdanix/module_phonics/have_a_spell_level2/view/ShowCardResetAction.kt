/*
 * An animator callback that hides the enlarged show card and its shadow, shows the small card
 * again, and restarts the prompt loop and screen input.
 */
package com.evdanix.module_phonics.have_a_spell_level2.view

import android.animation.Animator
import android.view.View
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.custom_view.WordCardView

class ShowCardResetAction(private val activity: Level2HaveSpellActivity, private val smallCard: View) : (Animator) -> Unit {
    override fun invoke(it: Animator) {
        // The pivot is reset to the card's centre, so a 400×300 card gives (200,150), and the show
        // card's next scale or rotation starts from its middle.
        activity.findViewById<WordCardView>(R.id.show_card).pivotX = (activity.findViewById<WordCardView>(R.id.show_card).width / 2).toFloat()
        activity.findViewById<WordCardView>(R.id.show_card).pivotY = (activity.findViewById<WordCardView>(R.id.show_card).height / 2).toFloat()
        activity.findViewById<View>(R.id.show_shadow).visibility = View.GONE
        activity.findViewById<WordCardView>(R.id.show_card).visibility = View.INVISIBLE
        smallCard.visibility = View.VISIBLE
        activity.loopPrompt.start()
        activity.isScreenClickable = true
    }
}
