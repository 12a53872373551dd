/*
 * Each song's lyric and audio paths are stored as given and passed through ServiceParams.joinUrl
 * on every read.
 */
package com.evdanix.module_library.eyeProtectionMode.bean

import com.evdanix.module_library.application.ServiceParams

class EyeProtectionSong(chineseLrc:String,englishLrc:String,val name:String,songUrl:String) {
    val chineseLrc:String = chineseLrc
        get() = ServiceParams.joinUrl(field)
    val englishLrc:String = englishLrc
        get() = ServiceParams.joinUrl(field)
    val songUrl:String = songUrl
        get() = ServiceParams.joinUrl(field)
}
