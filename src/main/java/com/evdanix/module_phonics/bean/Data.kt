package com.evdanix.module_phonics.bean

/**
 * One word card of PhonicsFindCardBean: its id, word, picture and sound (paths in the unpacked zip).
 */
class Data(
    val id: Int = 0,
    val word: String = "",
    @JvmField @AdditionalLocalPath var imageFile: String = "",
    @JvmField @AdditionalLocalPath var audioFile: String = ""
)
