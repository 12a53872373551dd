package com.evdanix.module_phonics.entrance.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.evdanix.module_phonics.R

/**
 * One planet of the planet list: the planet and, over it, the mask whose areas are its balls.
 * lightIndex and splashIndex follow PlanetViewMask (-1 none, Int.MAX_VALUE all of the planet).
 */
class PlanetItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val mask = PlanetViewMask(context)

    init {
        addView(AppCompatImageView(context).apply { setImageResource(R.drawable.phs_bg_planet) },
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(mask, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
    }

    /**
     * Binds planet planetIndex of level; a tap on a ball calls onItemClick(planetIndex, ball).
     */
    fun bind(level: Int, planetIndex: Int, lightIndex: Int, splashIndex: Int,
             onItemClick: (planetIndex: Int, debrisIndexInPlanet: Int) -> Unit) {
        // Levels 1 and 3 have six balls a planet, levels 2 and 4 four; level 1's last planet has four.
        val balls = if ((level == 1 && planetIndex < 6) || level == 3) 6 else 4
        mask.planetIndex = planetIndex
        mask.svgFileName = "phs_planet_mask_$balls.svg"
        mask.unlockProgress = lightIndex
        mask.splashIndex = splashIndex
        mask.onAreaClickCallback = { onItemClick(planetIndex, it) }
    }
}
