package com.evdanix.module_library.widget.score_lottie_view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface

/**
 * A score source that writes the score as text, centred in a width x height picture.
 */
class SimpleScoreSource(
    imageAssetsFolder: String,
    animation: String,
    key: String,
    private val width: Int,
    private val height: Int,
    private val textColor: Int,
    private val textSize: Float
) : BaseScoreSource(imageAssetsFolder, animation, key) {

    override fun getScoreBitmap(currentScore: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            textSize = this@SimpleScoreSource.textSize
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }
        // The baseline is moved down by half the text's height so the digits sit in the middle.
        val baseline = height / 2f - (paint.descent() + paint.ascent()) / 2f
        Canvas(bitmap).drawText(currentScore.toString(), width / 2f, baseline, paint)
        return bitmap
    }
}
