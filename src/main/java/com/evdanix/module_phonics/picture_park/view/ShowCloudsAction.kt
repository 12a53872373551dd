/*
 * Puts the cloud and letter views back to their starting state, shows the upcoming word on the
 * right center letter, then posts a delayed task that moves the current index on by one.
 */
package com.evdanix.module_phonics.picture_park.view

import android.graphics.Color
import android.view.View
import com.evdanix.module_library.widget.TypefaceTextView
import com.evdanix.module_phonics.R

internal class ShowCloudsAction(
    val owner: LetterDropRunnable
) : () -> Unit {
    override fun invoke() {
        val activity = owner.activity
        // 显示云朵、左侧字母
        activity.findViewById<View>(R.id.left_cloud).visibility = View.VISIBLE
        // Clears any slide offsets or scaling left on these views by earlier animations.
        activity.findViewById<View>(R.id.left_cloud).translationX = 0f
        activity.findViewById<View>(R.id.center_cloud).scaleX = 1f
        activity.findViewById<View>(R.id.center_cloud).scaleY = 1f
        // The two letter slots are left empty here and are only filled by later steps.
        activity.findViewById<TypefaceTextView>(R.id.left_letter).text = ""
        activity.findViewById<View>(R.id.left_letter).visibility = View.VISIBLE
        activity.findViewById<View>(R.id.left_letter).translationX = 0f
        activity.findViewById<View>(R.id.center_letter_left).translationY = 0f
        activity.findViewById<TypefaceTextView>(R.id.center_letter_left).text = ""
        activity.findViewById<View>(R.id.center_letter_left).visibility = View.VISIBLE
        // Offset two: with the current index at 3, this shows the word at 5, so that entry must
        // exist in the list.
        activity.findViewById<TypefaceTextView>(R.id.center_letter_right).text =
            getLearnData(activity).naturalSpellWordCommonDtos[getCurrentIndex(activity) + 2].word
        activity.findViewById<TypefaceTextView>(R.id.center_letter_right).setTextColor(
            Color.parseColor("#6C00D3")
        )
        // After one second the index goes up by one, for example from 3 to 4, so later reads point
        // one word further on.
        getHandler(activity).postDelayed(ShowLetterRunnable(this), 1000L)
    }
}
