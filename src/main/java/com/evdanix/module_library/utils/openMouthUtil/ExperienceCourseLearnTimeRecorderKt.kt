/*
 * Keeps a running total of learning seconds in the course preference store and reads it back as
 * whole minutes, rounded up. recordLearnTime adds seconds to the total and caps it. Both functions
 * use the same store and key, so the minute value changes only through recordLearnTime.
 */
@file:JvmName("ExperienceCourseLearnTimeRecorderKt")

package com.evdanix.module_library.utils.openMouthUtil

import com.evdanix.module_library.storage.PreferenceStoreCache
import com.evdanix.module_library.utils.LogUtil

/**
 * 上课时长记录上限(秒)
 */
private const val MAX_RECORD_LEARN_TIME = 59999940L

private const val TAG = "ExperienceCourseLearnTimeRecorder"

/**
 * 以分钟为单位，获取体验课上课累计时长
 * (分钟不满一分钟，按一分钟算)
 * 由'记录上课时长'反向计算出
 */
fun getExperienceCourseLearnTimeByMinute(): Long {
    val experienceCourseLearnTime: Long = PreferenceStoreCache.get("sp_course_data")
        .getLong("experience_course_learn_time", 0)
    val returnValue: Long
    // Leftover seconds count as a full minute. For example, 61 seconds gives 1 + 1 = 2 minutes,
    // and 120 seconds gives exactly 2.
    if (experienceCourseLearnTime % 60 == 0L) {
        returnValue = experienceCourseLearnTime / 60
    } else {
        returnValue = experienceCourseLearnTime / 60 + 1
    }
    return returnValue
}

/**
 * 记录上课时长(秒)
 */
fun recordLearnTime(learnTimeSecond: Long){
    val sp = PreferenceStoreCache.get("sp_course_data")
    val experienceCourseLearnTime: Long = sp
        .getLong("experience_course_learn_time", 0)
    // The total is clamped, so repeated records never push it past MAX_RECORD_LEARN_TIME.
    val newLearnTime = Math.min(
            (experienceCourseLearnTime + learnTimeSecond), MAX_RECORD_LEARN_TIME)
    sp.put(
        "experience_course_learn_time",
        newLearnTime
    ).apply()
    LogUtil.logInfo(TAG, "record $learnTimeSecond second")
    LogUtil.logInfo(TAG, "experience_course_learn_time:$newLearnTime second")
}
