/*
 * Decides whether a speech score passes. When UserInfoStore reports speech usage, the threshold
 * depends on the baby's age. Otherwise a fixed threshold applies. Each branch logs its threshold
 * and the score.
 */
@file:JvmName("ScoreCheckerKt")

package com.evdanix.module_library.utils.audio2

import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.utils.UserInfoStore

fun checkIfPassed(score:Float):Boolean {
    return if (UserInfoStore.hasSpeechUsage()) {
        val babyAge = UserInfoStore.getBabyAge()
        // Branches are checked from the top, so the first match wins: age 4 fails the first test
        // and takes the second, where a score of exactly 2.0 passes.
        return when {
            babyAge >= 5 -> {
                LogUtil.logInfo(
                        "SpeechEvaluator onResult",
                        "baby age: $babyAge，pass score：4，get：$score")
                score >= 4f
            }
            babyAge >= 3 -> {
                LogUtil.logInfo(
                        "SpeechEvaluator onResult",
                        "baby age: $babyAge，pass score：2，get：$score")
                score >= 2f
            }
            else -> {
                LogUtil.logInfo(
                        "SpeechEvaluator onResult",
                        "baby age: $babyAge，pass score：0.5，get：$score")
                score >= 0.5f
            }
        }
    } else {
        LogUtil.logInfo("SpeechEvaluator", "fixed pass score：1.5f，get：$score")
        // This comparison is strict, unlike the age branches, so a score of exactly 1.5 fails.
        score > 1.5f
    }
}
