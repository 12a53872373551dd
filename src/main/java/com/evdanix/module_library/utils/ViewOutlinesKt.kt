/*
 * Gives a view rounded corners by clipping it to an outline whose radius scales with the view's
 * height.
 */
package com.evdanix.module_library.utils

import android.annotation.TargetApi
import android.graphics.Outline
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider

/**
 * The radius is height × radiusRatio, read at each outline query: a 100 px tall view with 0.5 gets
 * 50 px, so its ends are fully round.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun View.setOutlineRadius(radiusRatio: Float) {
    clipToOutline = true
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            view?.let {
                outline?.setRoundRect(
                        0, 0,
                        view.width,
                        view.height,
                        view.height * radiusRatio)
            }
        }
    }
}
