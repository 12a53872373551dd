package com.evdanix.module_maincourse.correct_sound.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One teacher's report on a submitted correction class (getCorrectionReports).
 */
@Parcelize
data class CorrectSoundReport(
    var id: Int = 0,
    var levelNum: Int = 0,
    var unitNum: Int = 0,
    var title: String = "",
    var starNum: Int = 0,
    var isCorrect: Int = 0,
    var topic: ArrayList<PronunciationCorrectionTopic> = ArrayList()
) : Parcelable
