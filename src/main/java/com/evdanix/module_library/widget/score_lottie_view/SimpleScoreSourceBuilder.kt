/*
 * Gathers the arguments of a SimpleScoreSource and creates the source in build. The score range is
 * set on the source after construction because the constructor has no range parameter.
 */
package com.evdanix.module_library.widget.score_lottie_view

import android.graphics.Color

/**
 * Builds a [SimpleScoreSource]: its assets, the scores it is for, the picture size and the text.
 */
class SimpleScoreSourceBuilder {
    private var imageAssetsFolder = ""
    private var animation = ""
    private var key = ""
    private var range = intArrayOf(0, 100)
    /**
     * These sizes must be set to positive values through setScoreSize, since getScoreBitmap passes
     * them to Bitmap.createBitmap, which rejects a width or height of 0.
     */
    private var width = 0
    private var height = 0
    private var textColor = Color.BLACK
    private var textSize = 40f

    fun setAssets(imageAssetsFolder: String, animation: String, key: String) = apply {
        this.imageAssetsFolder = imageAssetsFolder
        this.animation = animation
        this.key = key
    }

    fun setScoreRange(min: Int, max: Int) = apply { range = intArrayOf(min, max) }

    fun setScoreSize(width: Int, height: Int) = apply {
        this.width = width
        this.height = height
    }

    fun setTextStyle(color: Int, size: Float) = apply {
        textColor = color
        textSize = size
    }

    /**
     * The range array is assigned as is rather than copied, so the builder and the built source
     * share it.
     */
    fun build(): SimpleScoreSource =
        SimpleScoreSource(imageAssetsFolder, animation, key, width, height, textColor, textSize).also { it.range = range }
}
