package com.evdanix.module_maincourse.correct_sound.bean

/**
 * A unit's correction class (getCorrectionClass): its sentences and how often it was submitted.
 */
data class CorrectSoundDetailBean(
    var id: Int = 0,
    var unitId: Int = 0,
    var submitNum: Int = 0,
    var isCorrect: Int = 0,
    var correctionClassGroupDtos: List<CorrectionClassGroupDto> = ArrayList()
)
