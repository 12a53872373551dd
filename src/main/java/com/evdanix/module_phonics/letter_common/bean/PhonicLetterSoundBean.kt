package com.evdanix.module_phonics.letter_common.bean

import com.evdanix.module_phonics.bean.AdditionalLocalPath
import com.evdanix.module_phonics.bean.PhonicsResourceData

/**
 * The learn page of a letter (its name, or its sound): the animations of the upper and lower
 * case letter and what they say when they come in and when they are touched.
 */
class PhonicLetterSoundBean : PhonicsResourceData() {
    @JvmField @AdditionalLocalPath var bigLetterMotionUrl: String = ""
    @JvmField @AdditionalLocalPath var smallLetterMotionUrl: String = ""
    @JvmField @AdditionalLocalPath var bigLetterEnterUrl: String = ""
    @JvmField @AdditionalLocalPath var smallLetterEnterUrl: String = ""
    @JvmField @AdditionalLocalPath var bigLetterClickUrl: String = ""
    @JvmField @AdditionalLocalPath var smallLetterClickUrl: String = ""
}
