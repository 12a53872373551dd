package com.evdanix.module_library.flutter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evdanix.module_library.application.ApplicationProxy
import com.evdanix.module_library.application.RouterT
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache

const val FLUTTER_ENGINE_ID = "starkid_flutter_engine"

/** The extra naming the Flutter page the host shows. */
const val FLUTTER_PAGE = "flutter_page"

/**
 * The one engine all Flutter pages run on, made at the first use and kept in the cache.
 */
fun getCachedFlutterEngine(): FlutterEngine =
    FlutterEngineCache.getInstance().get(FLUTTER_ENGINE_ID)
        ?: FlutterEngine(ApplicationProxy.appInstance).also { FlutterEngineCache.getInstance().put(FLUTTER_ENGINE_ID, it) }

/**
 * Opens the Flutter page NAME in the app's Flutter host, with EXTRAS (e.g. From and level).
 */
fun toFlutterPage(name: String, context: Context, extras: Bundle? = null) {
    val intent = Intent(context, RouterT.getClassByTag("BaseFlutterActivity")).putExtra(FLUTTER_PAGE, name)
    extras?.let { intent.putExtras(it) }
    context.startActivity(intent)
}
