package com.evdanix.module_phonics.review_park.bean

import com.evdanix.module_phonics.bean.ListAdditionalLocalPath
import com.evdanix.module_phonics.bean.PhonicsResourceData

/**
 * A review park game (airship, rocket, space): the four letters of the planet it reviews.
 */
class RocketData : PhonicsResourceData() {
    @JvmField @ListAdditionalLocalPath var letters: ArrayList<Letter> = ArrayList()
}
