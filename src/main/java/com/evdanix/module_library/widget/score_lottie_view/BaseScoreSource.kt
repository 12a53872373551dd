package com.evdanix.module_library.widget.score_lottie_view

import android.graphics.Bitmap

/**
 * One score animation of a [ScoreLottieView]: the Lottie file and its image folder, the image
 * (key) that is replaced by the drawn score, and the scores (range, both ends included) it is
 * shown for.
 */
abstract class BaseScoreSource(
    val imageAssetsFolder: String,
    val animation: String,
    val key: String
) {
    var range: IntArray = intArrayOf(0, 100)

    /** The scores this source was made for, kept for subclasses. */
    protected val scores: ArrayList<Int> = ArrayList()

    fun initScores(scoreArray: List<Int>) {
        scores.clear()
        scores.addAll(scoreArray)
    }

    /** The picture of the score that replaces the image named by key. */
    abstract fun getScoreBitmap(currentScore: Int): Bitmap
}
