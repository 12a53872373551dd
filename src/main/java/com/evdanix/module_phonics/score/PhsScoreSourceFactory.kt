/*
 * Builds PhsScoreSource instances for the low and high score styles and passes the caller's
 * context and score list through unchanged. The two builders differ only in the high-score flag
 * and in their folder and animation file, under phs_low_score or phs_high_score. Both replace the
 * image with id image_0.
 */
package com.evdanix.module_phonics.score

import android.content.Context

class PhsScoreSourceFactory {
    /**
     * Companion members are called on the class itself, so no factory instance is needed.
     */
    companion object {

        /**
         * 获取低分得分控件
         * @param context 上下文
         * @param scoreArray 单词得分数组
         */
        fun createLowScoreSource(
                context: Context,
                scoreArray: ArrayList<Int>
        ): PhsScoreSource = PhsScoreSource(
                mContext = context,
                isHighScore = false,
                scoreArray = scoreArray,
                imageAssetsFolder = "phs_low_score/images",
                animation = "phs_low_score/data.json",
                replacedImageId = "image_0"
        )

        /**
         * 获取高分得分控件
         * @param context 上下文
         * @param scoreArray 单词得分数组
         */
        fun createHighScoreSource(
                context: Context,
                scoreArray: ArrayList<Int>
        ): PhsScoreSource = PhsScoreSource(
                mContext = context,
                isHighScore = true,
                scoreArray = scoreArray,
                imageAssetsFolder = "phs_high_score/images",
                animation = "phs_high_score/data.json",
                replacedImageId = "image_0"
        )
    }
}
