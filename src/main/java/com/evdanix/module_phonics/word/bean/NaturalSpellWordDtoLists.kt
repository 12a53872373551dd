package com.evdanix.module_phonics.word.bean

import com.evdanix.module_phonics.bean.AdditionalLocalPath

/**
 * One word of a word game: the word ("_" where the planet's letter goes in the learning game), its
 * picture (a Lottie animation in the reading game) and its sound.
 */
class NaturalSpellWordDtoLists {
    @JvmField var word: String = ""
    @JvmField @AdditionalLocalPath var wordUrl: String = ""
    @JvmField @AdditionalLocalPath var wordAudioUrl: String = ""
}
