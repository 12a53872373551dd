package com.evdanix.module_maincourse.correct_sound.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One sentence of a report: the teacher's and the child's recordings (relative paths) and the review.
 */
@Parcelize
data class PronunciationCorrectionTopic(
    var word: String = "",
    var teacherVideo: String = "",
    var teacherSound: String = "",
    var babyVideo: String = "",
    var babySound: String = "",
    var teacherReview: String = ""
) : Parcelable
