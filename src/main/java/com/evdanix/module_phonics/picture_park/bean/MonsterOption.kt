package com.evdanix.module_phonics.picture_park.bean

import com.evdanix.module_phonics.bean.AdditionalLocalPath

/**
 * A monster of the picture park play: the word it carries and its sound.
 */
class MonsterOption(val id: Long = 0, val word: String = "") {
    @JvmField @AdditionalLocalPath var wordAudioUrl: String = ""
}
