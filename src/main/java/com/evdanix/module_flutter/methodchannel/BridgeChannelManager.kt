/*
 * Opens one MethodChannel on the messenger of the engine that getCachedFlutterEngine returns, and
 * routes each incoming call by its method name through a map that the chosen executors fill. Each
 * executor is given the channel in attach before it registers, so it can also call into Dart. The
 * map belongs to this manager and is shared with every executor. When the activity is destroyed,
 * each executor reports the names it registered, and those entries are removed.
 */
package com.evdanix.module_flutter.methodchannel

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.evdanix.module_flutter.BaseFlutterActivity
import com.evdanix.module_flutter.methodchannel.audio.NetworkChannelMethodExecutor
import com.evdanix.module_flutter.methodchannel.common.AVChannelMethodExecutor
import com.evdanix.module_flutter.methodchannel.phonics.PhonicsResourceExecutor
import com.evdanix.module_flutter.methodchannel.phonics.delicous.PhonicsDeliciousExecutor
import com.evdanix.module_flutter.methodchannel.phonics.level3.PhonicsDryingClothesExecutor
import com.evdanix.module_flutter.methodchannel.phonics.level4.Level4HoneyMakeExecutor
import com.evdanix.module_flutter.methodchannel.phonics.findcard.PhonicsFindCardExecutor
import com.evdanix.module_flutter.methodchannel.phonics.level4.find_card.Level4FindCardExecutor
import com.evdanix.module_library.flutter.FLUTTER_PAGE
import com.evdanix.module_library.flutter.getCachedFlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

const val BRIDGE_CHANNEL = "starkid_bridge_channel"

/**
 * The bridge channel of a Flutter page: every page gets the audio and network methods, a phonics
 * game (not a rule page) also the phonics resource methods, named with "<page>Executor" in front
 * (with its own methods for the games that have an executor of their own).
 * The methods go when the page is destroyed.
 */
class BridgeChannelManager(activity: BaseFlutterActivity) {
    /**
     * Method name to handler. Executors fill it during attach, the channel handler reads it on
     * each call, and the onDestroy observer removes entries from it.
     */
    private val methods = HashMap<String, (MethodCall, MethodChannel.Result) -> Unit>()
    private val executors = ArrayList<ChannelMethodExecutor>()

    init {
        // A missing extra becomes an empty page name. That name does not end in RulePage and
        // matches no case, so the page gets PhonicsResourceExecutor with the name "Executor".
        val page = activity.intent.getStringExtra(FLUTTER_PAGE) ?: ""
        executors.add(AVChannelMethodExecutor(activity.avCallHandler))
        executors.add(NetworkChannelMethodExecutor(activity.model))
        // A rule page, for example "PhonicsLevel2RulePage", gets only the audio and network
        // executors.
        if (!page.endsWith("RulePage")) {
            executors.add(when (page) {
                "PhonicsLevel2DeliciousICEPage" -> PhonicsDeliciousExecutor(activity)
                "PhonicsL3DryingClothes" -> PhonicsDryingClothesExecutor(activity)
                "PhonicsLevel4HoneyMakePage" -> Level4HoneyMakeExecutor(activity)
                "PhonicsFindCard" -> PhonicsFindCardExecutor(activity)
                "Level4PhonicsFindCard" -> Level4FindCardExecutor(activity)
                else -> PhonicsResourceExecutor(activity, "${page}Executor")
            })
        }
        val channel = MethodChannel(getCachedFlutterEngine().dartExecutor.binaryMessenger, BRIDGE_CHANNEL)
        // Attaching runs before the handler is set, so every executor has registered by the time
        // the first call is dispatched.
        executors.forEach { it.attach(channel, methods) }
        channel.setMethodCallHandler { call, result ->
            methods[call.method]?.invoke(call, result) ?: result.notImplemented()
        }
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                val names = ArrayList<String>()
                executors.forEach { it.getRegisteredChannelMethod(names) }
                // Only names that an executor reports are removed. An executor that keeps the
                // default empty getRegisteredChannelMethod leaves its handlers in the map.
                names.forEach { methods.remove(it) }
            }
        })
    }
}
