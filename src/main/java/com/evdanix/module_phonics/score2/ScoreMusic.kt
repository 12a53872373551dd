/*
 * Chooses background music and result text from the first markAudio entry whose mark the score
 * reaches.
 */
package com.evdanix.module_phonics.score2

import com.evdanix.module_library.R
import com.evdanix.module_phonics.bean.MarkPair

/**
 * 根据分数检索对应的音频与结果，取第一个不高于该分数的分段
 * */
fun getScoreMusic(score: Int, markAudio: ArrayList<MarkPair>): Pair<Int, String> {
    var musicRes = R.raw.phs_low_score_bg
    markAudio.forEachIndexed { index, markPair ->
        if (score >= markPair.mark) {
            val result = markPair.result
            // Matching the last entry counts as low; e.g. marks 80, 60, 0 with score 70 stop at
            // 60, giving the high-score music.
            musicRes = if (index == markAudio.size - 1) {
                R.raw.phs_low_score_bg
            } else {
                R.raw.phs_high_score_bg
            }
            return Pair(musicRes, result)
        }
    }
    return Pair(musicRes, "")
}
