package com.evdanix.module_phonics.picture_park.bean

import com.evdanix.module_phonics.bean.AdditionalLocalPath
import com.evdanix.module_phonics.bean.MarkPair
import com.evdanix.module_phonics.bean.PhonicsResourceData

/**
 * naturalSpell.json of the picture book read in the picture park: the cover, the pages, how long
 * a sentence may be recorded (voiceNum, seconds) and the score bands of level 1 (primary) and the
 * higher levels (secondary).
 */
class PictureParkReadBean : PhonicsResourceData() {
    @JvmField @AdditionalLocalPath var cover: String = ""
    val pictures: ArrayList<Picture> = ArrayList()
    val readConfig: ReadConfig = ReadConfig()
    val primaryMarkConfig: MarkConfig = MarkConfig()
    val secondaryMarkConfig: MarkConfig = MarkConfig()

    override fun onInitData() {
        pictures.forEach {
            it.img = withLocalPath(it.img)
            it.completeSentences.sentenceVoice = withLocalPath(it.completeSentences.sentenceVoice)
        }
    }
}

class ReadConfig(val voiceNum: String = "10")

class MarkConfig(val markAudio: ArrayList<MarkPair> = ArrayList())
