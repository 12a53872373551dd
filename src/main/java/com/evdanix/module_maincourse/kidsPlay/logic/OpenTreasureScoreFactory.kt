/*
 * Builds the score sources for the treasure score animation, each tied to a set of Lottie assets
 * and a score band. The three bands, 0–50, 51–80 and 81–100, follow on from one another with no
 * overlap. All three use the same text color and size. Each call runs a new builder, so callers
 * get a fresh source every time.
 */
package com.evdanix.module_maincourse.kidsPlay.logic

import android.graphics.Color
import com.evdanix.module_library.widget.score_lottie_view.SimpleScoreSource
import com.evdanix.module_library.widget.score_lottie_view.SimpleScoreSourceBuilder

class OpenTreasureScoreFactory {
    companion object {
        /**
         * Lowest band, with a 55 by 55 score area and image_4 as the token image.
         */
        fun createScoreSource50(): SimpleScoreSource {
            val source = SimpleScoreSourceBuilder()
                    .setAssets("open_treasure_score/score_50/images/", "open_treasure_score/score_50/data.json", "image_4")//path, jsonPath, tokenImaName
                    .setScoreRange(0, 50)
                    //分数区间
                    .setScoreSize(55, 55)
                    //分数样式widthSize，heightSize
                    .setTextStyle(Color.parseColor("#FF3C3C"), 45f)
                    //颜色，大小
                    .build()
            return source
        }

        /**
         * Middle band; the token image here is image_9.
         */
        fun createScoreSource80(): SimpleScoreSource {
            val source = SimpleScoreSourceBuilder()
                    .setAssets("open_treasure_score/score_80/images/", "open_treasure_score/score_80/data.json", "image_9")//path, jsonPath, tokenImaName
                    .setScoreRange(51, 80)
                    //分数区间
                    .setScoreSize(55, 55)
                    //分数样式widthSize，heightSize
                    .setTextStyle(Color.parseColor("#FF3C3C"), 45f)
                    //颜色，大小
                    .build()
            return source
        }

        /**
         * Highest band; its score area is 82 wide instead of 55, and it uses image_16 as the token
         * image.
         */
        fun createScoreSource100(): SimpleScoreSource {
            val source = SimpleScoreSourceBuilder()
                    .setAssets("open_treasure_score/score_80/images/", "open_treasure_score/score_100/data.json", "image_16")//path, jsonPath, tokenImaName
                    .setScoreRange(81, 100)
                    //分数区间
                    .setScoreSize(82, 55)
                    //分数样式widthSize，heightSize
                    .setTextStyle(Color.parseColor("#FF3C3C"), 45f)
                    //颜色，大小
                    .build()
            return source
        }


    }

}
