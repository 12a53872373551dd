/*
 * Over-flip listener for a FlipView that receives the view, over-flip mode, direction flag and
 * distances, but does nothing with any of them.
 */
package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_library.widget.flipView.FlipView
import com.evdanix.module_library.widget.flipView.OverFlipMode

private object OverFlipListener : FlipView.OnOverFlipListener {
    override fun onOverFlip(
        v: FlipView?,
        mode: OverFlipMode?,
        overFlippingPrevious: Boolean,
        overFlipDistance: Float,
        flipDistancePerPage: Float
    ) {
    }
}
