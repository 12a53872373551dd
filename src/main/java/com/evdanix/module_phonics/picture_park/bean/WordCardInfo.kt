package com.evdanix.module_phonics.picture_park.bean

import com.evdanix.module_phonics.bean.AdditionalLocalPath

/**
 * A card of the picture park spell: its id in the card bag, its word, picture and sound.
 */
class WordCardInfo(val id: Int = 0, val word: String = "") {
    @JvmField @AdditionalLocalPath var imageFile: String = ""
    @JvmField @AdditionalLocalPath var audioFile: String = ""
}
