package com.evdanix.module_maincourse.correct_sound.bean

/**
 * One sentence of a correction class, with the child's local recordings of it.
 */
data class CorrectionClassGroupDto(
    var groupNum: Int = 0,
    var word: String = "",
    var image: String = "",
    var audio: String = "",
    var tencentUrl: String = "",
    var wangyiUrl: String = "",
    var audioFilePath: String? = "",
    var videoFilePath: String? = "",
    var playedVideo: Boolean = false
) {
    /**
     * Once the teacher's video was opened the prompt no longer resumes and repeats by itself.
     */
    fun cantAutoResumeAndRecyclePlay() = playedVideo
}
