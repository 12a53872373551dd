/*
 * Flip-ready listener whose onReady callback takes no action when invoked.
 */
package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_library.widget.flipView.FlipView

private object FirstPageDrawListener: FlipView.OnFlipReadyListener {
    override fun onReady() {
    }
}
