/*
 * Registers one Flutter method, httpRequest, which passes the nativeHttpRequest URL and optional
 * httpParams map to the model and answers Dart from the model's success or failure callback.
 */
package com.evdanix.module_flutter.methodchannel.audio

import com.evdanix.module_flutter.model.BaseFlutterModel
import com.evdanix.module_flutter.methodchannel.ChannelMethodExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 处理网络请求相关的 MethodChannel
 *
 */
class NetworkChannelMethodExecutor(private val model: BaseFlutterModel) : ChannelMethodExecutor() {

    /**
     * Failure is reported through result.success rather than result.error, so Dart receives -1 as
     * an ordinary return value and must check for it instead of catching an exception.
     */
    override fun onRegisterChannelMethod(map: HashMap<String, (MethodCall, MethodChannel.Result) -> Unit>) {
        // 发起网络请求，成功时返回 JSON 字符串，失败时返回 -1
        map["httpRequest"] = { call:MethodCall,result:MethodChannel.Result ->
            call.argument<String>("nativeHttpRequest")?.let {url ->
                model.httpRequest(url, call.argument<Map<*, *>>("httpParams"), { json -> result.success(json) }, {result.success(-1)})
            }
        }
    }

    companion object

}
