/*
 * Exposes a LibRecordView, built once from the given context, as a Flutter platform view.
 */
package com.evdanix.module_library.flutter

import android.content.Context
import android.view.View
import com.evdanix.module_library.widget.LibRecordView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView

class RecordPlatformView(context: Context, messenger: BinaryMessenger,id:Int,args: Map<String, Any>?) : PlatformView {

    private val mLibRecordView: LibRecordView = LibRecordView(context)

    /**
     * Returns the same instance on every call, so Flutter always embeds one view per platform
     * view.
     */
    override fun getView(): View {
        return mLibRecordView
    }

    override fun dispose() {

    }
}
