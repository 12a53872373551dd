package com.evdanix.module_phonics.review_park.bean

import com.evdanix.module_phonics.bean.AdditionalLocalPath

/**
 * One letter the review park plays: the letter (or word) shown on its blocks and its sound.
 */
class Letter {
    @JvmField var word: String = ""
    @JvmField @AdditionalLocalPath var wordAudioUrl: String = ""
}
