/*
 * A planet built from app_planet_phonics that sends click and touch listeners to its inner
 * planet_phonics_bg view instead of to itself, with travelling and settleDown doing nothing.
 */
package com.evdanix.starkid.view.customView.planets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.evdanix.starkid.R

class PhonicsPlanet @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : Planet(context, attrs, defStyleAttr) {

    override fun setOnClickListener(listener: View.OnClickListener?) {
        // Copies this planet's tag onto the inner view, so a click handler that receives the inner
        // view can still read it; the tag must be set before this call.
        findViewById<View>(R.id.planet_phonics_bg).tag = tag
        findViewById<View>(R.id.planet_phonics_bg).setOnClickListener(listener)
    }

    override fun setOnTouchListener(listener: View.OnTouchListener?) {
        findViewById<View>(R.id.planet_phonics_bg).setOnTouchListener(listener)
    }

    override fun getLayoutResource(): Int = R.layout.app_planet_phonics

    override fun settleDown() {}

    override fun travelling() {}

}
