/*
 * Rewinds the given Lottie egg animation to its first frame by setting its progress to 0.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.widget.SimpleLottieAnimationView

class ResetEggAction(private val egg: SimpleLottieAnimationView) : () -> Unit {
    override fun invoke() {
        egg.progress = 0f
    }
}
