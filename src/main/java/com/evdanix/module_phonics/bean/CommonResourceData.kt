package com.evdanix.module_phonics.bean

/**
 * The common resource of a level (naturalSpell.json of its zip): the score bands and the sounds
 * every game of the level shares. Paths in the json are relative to the unpacked zip.
 */
open class CommonResourceData : PhonicsResourceData() {
    val markAudio: ArrayList<MarkPair> = ArrayList()
    val markStar: ArrayList<MarkPair> = ArrayList()
    @JvmField
    @ListStringAdditionalLocalPath
    var errorAudioUrl: MutableList<String> = ArrayList()
    @JvmField
    @AdditionalLocalPath
    var thanksAudioUrl: String = ""
}
