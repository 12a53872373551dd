/*
 * Handles a failed COS signature request: it shows a long toast with the failure message, then
 * finishes the activity.
 */
package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_phonics.picture_park.view.read.PictureParkReadRecordActivity.PlayBackModeController

internal class SignatureFailAction(private val controller: PlayBackModeController) :() -> Unit {
    override fun invoke() {
        ToastUtils.showLong(controller.activity, "获取签名失败")
        controller.activity.finish()
    }
}
