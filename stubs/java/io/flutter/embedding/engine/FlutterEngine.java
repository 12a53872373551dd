/*
 * Stand-in for the Flutter embedding's FlutterEngine (the engine and its Dart pages can't be had
 * here): it holds the DartExecutor through which the app's channels talk to the (absent) Dart side.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
