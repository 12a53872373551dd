package com.evdanix.module_phonics.word.bean

import com.evdanix.module_phonics.bean.AdditionalLocalPath
import com.evdanix.module_phonics.bean.ListAdditionalLocalPath
import com.evdanix.module_phonics.bean.PhonicsResourceData

/**
 * The word games (collect and follow): the words and the wrong words offered beside them, the
 * prompts, the long background and the animal's and the end's animations.
 */
class WordPlayCollectBean : PhonicsResourceData() {
    @JvmField @ListAdditionalLocalPath var words: List<Word> = ArrayList()
    @JvmField @ListAdditionalLocalPath var errorWords: List<Word> = ArrayList()
    @JvmField @AdditionalLocalPath var guideAudioUrl: String = ""
    @JvmField @AdditionalLocalPath var chooseLetterUrl: String = ""
    @JvmField @AdditionalLocalPath var topBack3Url: String = ""
    @JvmField @AdditionalLocalPath var back4Url: String = ""
    @JvmField @AdditionalLocalPath var allMotionUrl: String = ""
    @JvmField @AdditionalLocalPath var endMotionUrl: String = ""
}
