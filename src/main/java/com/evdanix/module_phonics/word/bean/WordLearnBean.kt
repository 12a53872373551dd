package com.evdanix.module_phonics.word.bean

import com.evdanix.module_phonics.bean.AdditionalLocalPath
import com.evdanix.module_phonics.bean.ListAdditionalLocalPath
import com.evdanix.module_phonics.bean.PhonicsResourceData

/**
 * The word learning and word reading games: the planet's letter (picture and sound) and its words.
 */
class WordLearnBean : PhonicsResourceData() {
    @JvmField @AdditionalLocalPath var letterUrl: String = ""
    @JvmField @AdditionalLocalPath var letterAudioUrl: String = ""
    @JvmField @ListAdditionalLocalPath var naturalSpellWordDtoLists: List<NaturalSpellWordDtoLists> = ArrayList()
}
