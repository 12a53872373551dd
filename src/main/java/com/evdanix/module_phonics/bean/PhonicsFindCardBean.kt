package com.evdanix.module_phonics.bean

/**
 * The data of the find-card games (Flutter PhonicsFindCard, Level4PhonicsFindCard): the plate and its word cards, read from naturalSpell.json.
 */
class PhonicsFindCardBean : PhonicsResourceData() {
    @JvmField @ListAdditionalLocalPath
    val data: List<Data> = ArrayList()
    val plate: String = ""
    @JvmField @AdditionalLocalPath var guideAudioEnglishUrl: String = ""
    @JvmField @AdditionalLocalPath var testingReadUrl1: String = ""
}
