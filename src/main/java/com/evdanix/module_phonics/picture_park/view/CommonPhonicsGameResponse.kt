package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_phonics.bean.ListAdditionalLocalPath
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.bean.SearchParentField
import com.evdanix.module_phonics.picture_park.bean.MonsterOption

/**
 * naturalSpell.json of a phonics play game: its rounds (Q: the options a round shows, by id; the
 * first is the one to find) and its options (O).
 */
open class CommonPhonicsGameResponse<Q, O> : PhonicsResourceData() {
    @JvmField val rounds: ArrayList<Q> = ArrayList()
    @JvmField @ListAdditionalLocalPath val options: ArrayList<O> = ArrayList()
}

/**
 * The picture park play's game as Gson reads it (the type arguments fixed).
 */
@SearchParentField
class PictureParkPlayData : CommonPhonicsGameResponse<List<Long>, MonsterOption>()
