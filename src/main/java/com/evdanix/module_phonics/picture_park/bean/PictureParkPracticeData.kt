package com.evdanix.module_phonics.picture_park.bean

import com.evdanix.module_phonics.bean.AdditionalLocalPath

/**
 * One word of the practice: its pictures, the right letter and the wrong ones ("b,d"), the word
 * ("s_un" shows "un" after the letter) and the voices of the prompt, the right answer and the word.
 */
class PictureParkPracticeData(val correctLetter: String = "", val correctWord: String = "", val rongLetters: String = "") {
    @JvmField @AdditionalLocalPath var colorImage: String = ""
    @JvmField @AdditionalLocalPath var grayImage: String = ""
    @JvmField @AdditionalLocalPath var childVoice: String = ""
    @JvmField @AdditionalLocalPath var rightVoice: String = ""
    @JvmField @AdditionalLocalPath var adultVoice: String = ""
}
