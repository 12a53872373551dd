/*
 * Builds a new AnimatorListener on each call, with an end callback that marks the activity idle
 * and starts the next animation group.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_phonics.picture_park.custom.AnimatorListener

internal class AnimatorListenerFactory(
    val activity: PictureParkLearnActivity
) : () -> AnimatorListener {
    override fun invoke(): AnimatorListener {
        return AnimatorListener().apply {
            // Every listener gets its own callback, but all of them point back to this factory's
            // activity.
            setEndCallback(AnimatorEndCallback(this@AnimatorListenerFactory))
        }
    }
}
