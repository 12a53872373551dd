/*
 * Stand-in for the Flutter embedding's FlutterActivity (the Flutter engine and its Dart pages
 * can't be had here): a plain Activity the app's Flutter pages extend.
 */
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
