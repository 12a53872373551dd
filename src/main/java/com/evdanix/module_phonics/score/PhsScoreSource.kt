/*
 * Draws a numeric score as a bitmap of digit images for a score animation built on
 * BaseScoreSource. The constructor passes the score list to the base class. getScoreBitmap picks a
 * layout, sets one digit image per place, draws the view offscreen and scales the result. The
 * high-score flag fixed at construction sets the layout family and the output width.
 */
package com.evdanix.module_phonics.score

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.evdanix.module_library.application.ApplicationProxy
import com.evdanix.module_library.utils.extensions.scaleBitmap
import com.evdanix.module_library.widget.score_lottie_view.BaseScoreSource
import com.evdanix.module_phonics.R

class PhsScoreSource(
        private val mContext: Context,
        private val isHighScore: Boolean,
        scoreArray: ArrayList<Int>,
        imageAssetsFolder: String,
        animation: String,
        replacedImageId: String
) : BaseScoreSource(imageAssetsFolder, animation, replacedImageId) {

    init {
        initScores(scoreArray)
    }

    /**
     * Maps each decimal digit to its image; every lookup below uses !!, so only keys 0 to 9 may be
     * requested.
     */
    private val scoreMap: HashMap<Int, Int> = hashMapOf(
            0 to R.mipmap.phs_score0,
            1 to R.mipmap.phs_score1,
            2 to R.mipmap.phs_score2,
            3 to R.mipmap.phs_score3,
            4 to R.mipmap.phs_score4,
            5 to R.mipmap.phs_score5,
            6 to R.mipmap.phs_score6,
            7 to R.mipmap.phs_score7,
            8 to R.mipmap.phs_score8,
            9 to R.mipmap.phs_score9
    )

    override fun getScoreBitmap(currentScore: Int): Bitmap {
        val layoutId: Int
        // Low-score sources always use one layout; high-score ones use layout 1 for 100 and above
        // and layout 2 otherwise, so 85 picks layout 2.
        if (!isHighScore) {
            layoutId = R.layout.phs_low_score_layout
        } else {
            layoutId = if (currentScore >= 100) R.layout.phs_high_score_1_layout else R.layout.phs_high_score_2_layout
        }
        //bitmap缩放大小
        val width: Int
        val height: Int
        // High-score bitmaps end up 168 by 93, low-score ones 125 by 93.
        width = if (isHighScore) 168 else 125
        height = 93
        val layoutInflater = LayoutInflater.from(ApplicationProxy.appInstance)
        // Inflating against a detached FrameLayout gives the root layout params from its XML size,
        // which the measure and createBitmap steps below read.
        val view = layoutInflater.inflate(layoutId, FrameLayout(mContext), false)
        val hundredsPlaceImageView = view.findViewById<ImageView>(R.id.hundreds_place_image_view)
        val tensPlaceImageView = view.findViewById<ImageView>(R.id.tens_place_image_view)
        val bitsPlaceImageView = view.findViewById<ImageView>(R.id.bits_place_image_view)
        // The digit count of the decimal text picks the branch; other lengths match no branch and
        // leave the images as inflated.
        val length = currentScore.toString().length
        when (length) {
            1 -> {
                // Safe calls let a layout without these views pass; a score of 7 shows only the 7
                // image.
                hundredsPlaceImageView?.visibility = View.GONE
                tensPlaceImageView?.visibility = View.GONE
                val bitsNum = currentScore
                bitsPlaceImageView.setImageResource(scoreMap[bitsNum]!!)
            }
            2 -> {
                hundredsPlaceImageView?.visibility = View.GONE
                // For 42, this gives tens 4 and ones 2.
                val tensNum = currentScore / 10
                tensPlaceImageView.setImageResource(scoreMap[tensNum]!!)
                val bitsNum = currentScore % 10
                bitsPlaceImageView.setImageResource(scoreMap[bitsNum]!!)
            }
            3 -> {
                // Every three-digit score is drawn as the fixed digits 1, 0, 0.
                val hundredsNum = 1
                hundredsPlaceImageView.setImageResource(scoreMap[hundredsNum]!!)
                val tensNum = 0
                tensPlaceImageView.setImageResource(scoreMap[tensNum]!!)
                val bitsNum = 0
                bitsPlaceImageView.setImageResource(scoreMap[bitsNum]!!)
            }
        }
        // Measuring and laying out at the params' size positions the children before drawing.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.layoutParams.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.layoutParams.height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // coerceAtLeast(1) keeps both sizes positive, since createBitmap rejects zero or negative
        // dimensions.
        val bitmap = Bitmap.createBitmap(
                view.layoutParams.width.coerceAtLeast(1),
                view.layoutParams.height.coerceAtLeast(1),
                Bitmap.Config.ARGB_8888
        )
        view.draw(Canvas(bitmap))
        return bitmap.scaleBitmap(width, height)
    }
}
