package com.evdanix.module_phonics.picture_park.bean

import com.evdanix.module_phonics.bean.ListAdditionalLocalPath
import com.evdanix.module_phonics.bean.PhonicsResourceData

/**
 * naturalSpell.json of the picture park practice: the words whose first letter the child picks.
 */
class PictureParkPracticeBean : PhonicsResourceData() {
    @JvmField @ListAdditionalLocalPath val naturalSpellWordPictureBooksDtos: ArrayList<PictureParkPracticeData> = ArrayList()
}
