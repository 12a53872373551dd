package com.evdanix.module_maincourse.correct_sound.bean

/**
 * A recording waiting for upload; originFilePath becomes its cloud path once uploaded.
 */
data class UploadCloudFileBean(
    var groupNum: Int,
    var word: String,
    var isAudio: Boolean,
    var localFilePath: String,
    var originFilePath: String = ""
)
