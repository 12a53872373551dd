/*
 * Takes a word-choice count and picks the button label from the activity's step count and
 * template. It then plays the animal step with that label and a FinishAndNavigateAction.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_phonics.R

class ShowNextButtonAction(private val activity: WordPlayCollectActivity) : (Int) -> Unit {
    override fun invoke(wordChoiceCount: Int) {
        // Step 2 uses the next-link text only for play1Collect and the very-good text otherwise.
        // Steps 3 and 4 use very-good, and any other step uses next-link.
        val nextString = when (activity.stepCount) {
            2 -> if (activity.templateStatic == "play1Collect") activity.getString(R.string.phs_begin_next_link) else activity.getString(
                R.string.phs_very_good
            )
            3, 4 -> activity.getString(R.string.phs_very_good)
            else -> activity.getString(R.string.phs_begin_next_link)
        }
        activity.playAnimalStep(wordChoiceCount, FinishAndNavigateAction(activity), nextString)
    }
}
