/*
 * Maps a score to a star count from the markStar thresholds, capped at maxStar.
 */
package com.evdanix.module_phonics.base

import com.evdanix.module_phonics.bean.CommonResourceData

fun countStar(commonResourceData: CommonResourceData, maxStar: Int, score: Int): Int {
    if (maxStar <= 0) {
        return 0
    }
    var star = 1
    // Later matching entries override earlier ones, and no match keeps one star.
    commonResourceData.markStar.forEach {
        if (score <= it.mark) {
            star = it.star
        }
    }
    return star.coerceAtMost(maxStar)
}
