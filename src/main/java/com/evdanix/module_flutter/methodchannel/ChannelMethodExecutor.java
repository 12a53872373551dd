package com.evdanix.module_flutter.methodchannel;

import java.util.HashMap;
import java.util.List;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * One group of the methods a Flutter page calls on the bridge channel. BridgeChannelManager sets
 * the channel (also used to call the page), collects the handlers of onRegisterChannelMethod and,
 * when the page goes, asks getRegisteredChannelMethod for the names to drop; executors release
 * what they hold there.
 */
public abstract class ChannelMethodExecutor {
    protected MethodChannel methodChannel;

    public MethodChannel getChannel() {
        return methodChannel;
    }

    void attach(MethodChannel channel, HashMap<String, Function2<MethodCall, MethodChannel.Result, Unit>> map) {
        methodChannel = channel;
        onRegisterChannelMethod(map);
    }

    public abstract void onRegisterChannelMethod(HashMap<String, Function2<MethodCall, MethodChannel.Result, Unit>> map);

    public void getRegisteredChannelMethod(List<String> methodName) {
    }
}
