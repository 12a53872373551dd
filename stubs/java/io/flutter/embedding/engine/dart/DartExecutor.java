/*
 * Stand-in for the Flutter embedding's DartExecutor, the engine's BinaryMessenger. No Dart runs
 * here: a call a Dart page would make on a channel is made through callFromDart (by whoever plays
 * the page, e.g. a test) and reaches the handler the app registered; a call the app makes towards
 * Dart reaches the handler setDartHandler put in the page's place, or is dropped as with no page.
 * Values cross as they are (no codec).
 */
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> appHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            appHandlers.remove(channel);
        } else {
            appHandlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        MethodChannel.MethodCallHandler page = dartHandlers.get(channel);
        if (page != null) {
            page.onMethodCall(call, callback);
        } else if (callback != null) {
            callback.notImplemented();
        }
    }

    /** The Dart page's side of CHANNEL: the calls the app sends to it. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** A call of the Dart page on CHANNEL; RESULT gets the app's answer. */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler app = appHandlers.get(channel);
        if (app != null) {
            app.onMethodCall(call, result);
        } else {
            result.notImplemented();
        }
    }
}
