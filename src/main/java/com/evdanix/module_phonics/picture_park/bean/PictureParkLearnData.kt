package com.evdanix.module_phonics.picture_park.bean

import com.evdanix.module_phonics.bean.AdditionalLocalPath
import com.evdanix.module_phonics.bean.ListAdditionalLocalPath
import com.evdanix.module_phonics.bean.PhonicsResourceData

/**
 * naturalSpell.json of the picture park learn: the words the airship brings in, nine a turn.
 */
class PictureParkLearnData : PhonicsResourceData() {
    @JvmField @ListAdditionalLocalPath val naturalSpellWordCommonDtos: ArrayList<LearnWord> = ArrayList()
}

class LearnWord(val word: String = "") {
    @JvmField @AdditionalLocalPath var wordAudioUrl: String = ""
}
