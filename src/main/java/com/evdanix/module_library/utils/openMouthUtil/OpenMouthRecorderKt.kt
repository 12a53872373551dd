/*
 * Counts speaking attempts per course type in the course preference store and uploads the
 * formal-course count. A formal attempt only bumps a counter. An experience attempt also rewrites
 * a same-day record stored as date|count, which starts again at 0 on a new date.
 * upLoadRecordOnDestroyActivity drains the formal counter, subtracting what it sent only after a
 * successful response.
 */
@file:JvmName("OpenMouthRecorderKt")

package com.evdanix.module_library.utils.openMouthUtil

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory
import com.evdanix.module_library.storage.PreferenceStoreCache
import com.evdanix.module_library.utils.ExceptionUtil
import com.evdanix.module_library.utils.LogUtil
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// 记录次数上限
private const val MAX_TIMES = 999999

private const val TAG = "OpenMouthRecorder"

// 体验课类型
const val EXPERIENCE_COURSE_TYPE = 1

// 正式课类型
const val FORMAL_COURSE_TYPE = 0

private const val sharedPreferencesName = "sp_course_data"

/**
 * 记录格式 - 日期|次数
 */
private const val todayOpenMouthKey = "today_experience_course_open_mouth_times"

fun recordOpenMouse(type: Int) {
    val sp = PreferenceStoreCache.get(sharedPreferencesName)
    // Stays null for any type other than the two constants, and then nothing is stored.
    var sharedPreferencesKey: String? = null
    when (type) {
        FORMAL_COURSE_TYPE -> {
            sharedPreferencesKey = "formal_class_open_mouth_times"
        }
        EXPERIENCE_COURSE_TYPE -> {
            // This value already holds the next same-day count, or 0 on a new date, so the write
            // saves it directly.
            val todayOpenMouth = getTodayExperienceCourseOpenTime()
            sp.put(
                todayOpenMouthKey,
                todayOpenMouth.date + "|" + todayOpenMouth.times
            ).apply()
            sharedPreferencesKey = "experience_course_open_mouth_times"
        }
    }
    sharedPreferencesKey?.let {
        // Reading, adding one and capping at MAX_TIMES keeps the counter at or below that limit.
        val result = Math.min(sp.getInt(it, 0) + 1, MAX_TIMES)
        sp.put(it, result).apply()
        LogUtil.logInfo(TAG,"$sharedPreferencesKey:$result")
    }
}

/**
 * 获取体验课总张数
 */
fun getExperienceCourseOpenTime(): Int {
    return PreferenceStoreCache.get(sharedPreferencesName).getInt(
        "experience_course_open_mouth_times", 0)
}

/**
 * 获取今天张数
 */
fun getTodayExperienceCourseOpenTime(): TodayOpenMouth{
    // Locale.US keeps the date string independent of the device locale, so it compares equal to
    // stored records.
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val currentDateStr = sdf.format(Date())
    var currentDateOpenTimes = 0
    try {
        val dateAndTimes: String = PreferenceStoreCache.get(sharedPreferencesName)
            .getString(todayOpenMouthKey, "")
        // An empty record splits into one empty item, which the isEmpty check skips, leaving the
        // count at 0.
        val appType = dateAndTimes.split("|")
        if (!TextUtils.isEmpty(dateAndTimes)) {
            // For example, a stored count of 3 under today's date yields 4, and any other date
            // yields 0.
            val recordDateStr = appType[0]
            val recordDateOpenTimes = Integer.parseInt(appType[1])
            //和当前日期一样，才叠加
            if (currentDateStr == recordDateStr) {
                currentDateOpenTimes = recordDateOpenTimes + 1//张数从0开始，所以加1
            }
        }
    } catch (e: NumberFormatException) {
        ExceptionUtil.report(e)
    }
    Log.i(TAG,"$currentDateStr:$currentDateOpenTimes")
    return TodayOpenMouth(currentDateStr, currentDateOpenTimes)
}

/**
 * 上报正式课开口次数，成功后扣除已上报次数
 */
fun upLoadRecordOnDestroyActivity(context: Context) {
    val rxRequestFactory = RxRequestFactory(context)
    val submitOpenNumService = rxRequestFactory.create(SubmitOpenNumService::class.java)

    val sp = PreferenceStoreCache.get(sharedPreferencesName)
    val formalClassOpenMouthTimes = sp.getInt("formal_class_open_mouth_times", 0)
    // With no positive count there is nothing to send, so no request is made.
    if (formalClassOpenMouthTimes <= 0) {
        return
    }
    // The request runs with the loading indicator and the no-network dialog both turned off.
    rxRequestFactory.add(submitOpenNumService.submitOpenNum(formalClassOpenMouthTimes),
        Consumer<Result<Any>> {
            // The uploaded count is subtracted only on msgCode 0. Otherwise it is kept and sent by a later
            // call.
            if (it.msgCode == 0) {
                // Subtracting the sent amount, rather than zeroing, keeps attempts recorded during
                // the request. For example, if 5 were sent and the counter has since grown to 7, 2
                // remain.
                sp.put("formal_class_open_mouth_times",
                    Math.max(sp.getInt("formal_class_open_mouth_times", 0) - formalClassOpenMouthTimes, 0)).apply()
                LogUtil.logInfo(TAG, "upLoad $formalClassOpenMouthTimes open mouth success")
            }
        })
        .setShowLoading(false)
        .setShowNoNetDialog(false)
        .subscribe()
}
