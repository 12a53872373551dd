package com.evdanix.module_phonics.picture_park.view

import android.view.View
import com.evdanix.module_library.widget.SimpleLottieAnimationView

/**
 * The right letter has lit up: its light goes and the letter flies into the card's letter slot.
 */
class ChooseRightAnimationEnd(private val activity: PictureParkPracticeActivity, private val letterView: View,
                              private val light: SimpleLottieAnimationView) : () -> Unit {
    override fun invoke() {
        light.alpha = 0f
        activity.mergeWord(letterView)
    }
}
