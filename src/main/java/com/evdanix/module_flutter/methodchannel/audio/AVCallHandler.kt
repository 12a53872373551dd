/*
 * Declares native-initiated audio playback for lists, raw resources and file paths, each with an
 * optional completion callback, plus pause, stop and resume selected by a type string.
 */
package com.evdanix.module_flutter.methodchannel.audio

/**
 * 音频处理回调，从原生发起
 */
interface AVCallHandler {

    fun playTogether(list:List<Any>, endListener:(()->Unit)? = null, errorListener:(()->Unit)? = null)

    fun playResource(raw: Int , endListener:(()->Unit)? = null, errorListener:(()->Unit)? = null)

    /**
     * Unlike the other play methods, this one takes no error callback.
     */
    fun playFile(path: String , endListener:(()->Unit)? = null)

    fun playResourceVoice(raw: Int , endListener:(()->Unit)? = null, errorListener:(()->Unit)? = null)

    fun pause(type:String)

    fun stop(type:String)

    fun resume(type:String)

    fun playQueue(list:List<Any>,endListener:(() -> Unit)? = null,errorListener:(() -> Unit)? = null)

}
