package com.evdanix.module_phonics.word.bean

import com.evdanix.module_phonics.bean.AdditionalLocalPath

/**
 * A word to pick in the word games, with its picture and sound; dismiss once it was picked wrongly.
 */
data class Word(
    @JvmField @field:AdditionalLocalPath var wordUrl: String = "",
    @JvmField @field:AdditionalLocalPath var wordAudioUrl: String = "",
    @JvmField var word: String = "",
    @JvmField var dismiss: Boolean = false
)
