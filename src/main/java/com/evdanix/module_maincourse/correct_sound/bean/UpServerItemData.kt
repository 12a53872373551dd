package com.evdanix.module_maincourse.correct_sound.bean

/**
 * One sentence of the saved class: the cloud paths of the child's sound and video.
 */
data class UpServerItemData(
    var groupNum: Int,
    var word: String,
    var babySound: String = "",
    var babyVideo: String = ""
)
