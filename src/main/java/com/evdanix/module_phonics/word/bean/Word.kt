package com.evdanix.module_phonics.word.bean

import com.evdanix.module_phonics.bean.AdditionalLocalPath

/**
 * A word to pick in the word games, with its picture and sound; dismiss once it was picked wrongly.
 */
data class Word(
    @field:AdditionalLocalPath var wordUrl: String = "",
    @field:AdditionalLocalPath var wordAudioUrl: String = "",
    var word: String = "",
    var dismiss: Boolean = false
)
