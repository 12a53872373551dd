/*
 * Stand-in for the Flutter embedding's BinaryMessenger: what carries a channel's calls between the
 * app and the Dart side (see the DartExecutor stand-in).
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** The app's handler of the calls arriving on CHANNEL (null removes it). */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call from the app to the Dart side of CHANNEL; CALLBACK (may be null) gets the answer. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
