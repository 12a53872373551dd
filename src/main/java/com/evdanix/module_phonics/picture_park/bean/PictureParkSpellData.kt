package com.evdanix.module_phonics.picture_park.bean

import com.evdanix.module_phonics.bean.AdditionalLocalPath
import com.evdanix.module_phonics.bean.ListAdditionalLocalPath
import com.evdanix.module_phonics.bean.PhonicsResourceData

/**
 * naturalSpell.json of the picture park spell: the four or six cards to read and collect.
 */
class PictureParkSpellData : PhonicsResourceData() {
    @JvmField @ListAdditionalLocalPath val naturalSpellList: ArrayList<WordCardInfo> = ArrayList()
    @JvmField @AdditionalLocalPath var guideAudioEnglishUrl: String = ""
}
