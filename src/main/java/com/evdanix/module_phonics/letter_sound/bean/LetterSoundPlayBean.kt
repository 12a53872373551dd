package com.evdanix.module_phonics.letter_sound.bean

import com.evdanix.module_phonics.bean.AdditionalLocalPath
import com.evdanix.module_phonics.bean.PhonicsResourceData

/**
 * The letter-picking game: the prompt, the letter's sound and the pictures of the right and the
 * wrong upper and lower case letters.
 */
class LetterSoundPlayBean : PhonicsResourceData() {
    @JvmField @AdditionalLocalPath var chooseLetterUrl: String = ""
    @JvmField @AdditionalLocalPath var letterReadUrl: String = ""
    @JvmField @AdditionalLocalPath var bigLetterSpiritUrl: String = ""
    @JvmField @AdditionalLocalPath var bigLetterSpiritErrorUrl: String = ""
    @JvmField @AdditionalLocalPath var smallLetterSpiritUrl: String = ""
    @JvmField @AdditionalLocalPath var smallLetterSpiritErrorUrl: String = ""
}
