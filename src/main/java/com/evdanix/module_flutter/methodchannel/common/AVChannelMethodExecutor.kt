/*
 * Bridges Flutter method-channel audio calls to AVCallHandler and answers each Flutter call with a
 * status code. Each play method stores its Result in pendingResults before starting playback. The
 * success callback later answers 0, the error callback answers 1, and av_pause or av_stop answers
 * 2 to every still-pending result. A result is removed from the list when it is answered, so each
 * Flutter call gets a single reply.
 */
package com.evdanix.module_flutter.methodchannel.common

import com.evdanix.module_flutter.methodchannel.ChannelMethodExecutor
import com.evdanix.module_flutter.methodchannel.audio.AVCallHandler
import com.evdanix.module_library.application.ApplicationProxy
import com.evdanix.module_library.utils.ExceptionUtil
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AVChannelMethodExecutor(private val callHandler: AVCallHandler) : ChannelMethodExecutor() {

    /**
     * 保持result，便于在pause的时候重置result为取消状态
     */
    private val pendingResults = ArrayList<MethodChannel.Result>()

    /**
     * Answers 1 only while the result is still pending, so it stays silent for a result that pause
     * or stop has already answered with 2.
     */
    private val errorHandler: (MethodChannel.Result) -> Unit = { result ->
        ExceptionUtil.logException(
            IllegalArgumentException("检查flutter调用raw本地音频时，是否以'_'开头")
        )
        if (pendingResults.contains(result)) {
            pendingResults.remove(result)
            result.success(1)
        }
    }

    /**
     * Uses the same pending check as errorHandler, so a completion that arrives after av_pause or
     * av_stop does not reply a second time.
     */
    private val successHandler: (MethodChannel.Result) -> Unit = { result ->
        if (pendingResults.contains(result)) {
            pendingResults.remove(result)
            result.success(0)
        }
    }

    /**
     * Every handler reads the "native_audio_path" argument; if that argument is absent, the let
     * block is skipped and nothing is stored or played.
     */
    override fun onRegisterChannelMethod(map: HashMap<String, (call: MethodCall, result: MethodChannel.Result) -> Unit>) {
        map["av_playFile"] = { call, result ->
            (call.argument<String>("native_audio_path"))?.let {
                pendingResults.add(result)
                callHandler.playFile(it) {
                    successHandler(result)
                }
            }
        }
        map["av_playResource"] = { call, result ->
            (call.argument<String>("native_audio_path"))?.let {
                pendingResults.add(result)
                // Drops the first character unconditionally and looks the rest up as a raw
                // resource, so "_beep" resolves to raw/beep. Android's getIdentifier returns 0
                // when no such resource exists.
                callHandler.playResource(ApplicationProxy.appInstance.resources.getIdentifier(it.substring(1), "raw", ApplicationProxy.appInstance.packageName),
                    { errorHandler(result) }) {
                    successHandler(result)
                }
            }
        }
        map["av_playResourceVoice"] = { call, result ->
            (call.argument<String>("native_audio_path"))?.let {
                pendingResults.add(result)
                callHandler.playResourceVoice(ApplicationProxy.appInstance.resources.getIdentifier(it.substring(1), "raw", ApplicationProxy.appInstance.packageName),
                        { errorHandler(result) }) {
                    successHandler(result)
                }
            }
        }
        map["av_playQueue"] = { call, result ->
            (call.argument<List<String>>("native_audio_path"))?.let {
                pendingResults.add(result)
                // Names in the list may be raw resources or file paths, so they are converted
                // element by element rather than as a whole.
                callHandler.playQueue(mapRawResources(it), { errorHandler(result) }) {
                    successHandler(result)
                }
            }
        }
        map["av_playTogether"] = { call, result ->
            (call.argument<List<String>>("native_audio_path"))?.let {
                pendingResults.add(result)
                callHandler.playTogether(mapRawResources(it), { errorHandler(result) }) {
                    successHandler(result)
                }
            }
        }
        // Replies to the playback calls still waiting, not to this pause call itself, and then
        // empties the list so later callbacks are ignored.
        map["av_pause"] = { call, _ ->
            (call.argument<String>("native_audio_path"))?.let {
                callHandler.pause(it)
                // 告诉Flutter暂停了音频
                for (pendingResult in pendingResults) {
                    pendingResult.success(2)
                }
                pendingResults.clear()
            }
        }
        map["av_stop"] = { call, _ ->
            (call.argument<String>("native_audio_path"))?.let {
                callHandler.stop(it)
                // 告诉Flutter停止了音频
                for (pendingResult in pendingResults) {
                    pendingResult.success(2)
                }
                pendingResults.clear()
            }
        }
    }

    /**
     * Keeps the input order and returns mixed types: for example, ["_ding", "song.mp3"] becomes
     * [Int id of raw/ding, "song.mp3"].
     */
    private fun mapRawResources(audioList: List<String>): List<Any> {
        val audioRawIds = ArrayList<Any>()
        for (audio in audioList) {
            //flutter调用raw音频，以_开头，否则为本地音频路径File的path
            if (audio.startsWith("_")) {
                audioRawIds.add(ApplicationProxy.appInstance
                    .resources
                    .getIdentifier(audio.substring(1), "raw", ApplicationProxy.appInstance.packageName))
            } else {
                audioRawIds.add(audio)
            }
        }
        return audioRawIds
    }

    /**
     * Appends the seven names after whatever the superclass registers.
     */
    override fun getRegisteredChannelMethod(methodName: MutableList<String>) {
        super.getRegisteredChannelMethod(methodName)
        methodName.add("av_stop")
        methodName.add("av_pause")
        methodName.add("av_playTogether")
        methodName.add("av_playQueue")
        methodName.add("av_playResourceVoice")
        methodName.add("av_playResource")
        methodName.add("av_playFile")
        // Discards any results still waiting, without sending them a reply.
        pendingResults.clear()
    }
}
