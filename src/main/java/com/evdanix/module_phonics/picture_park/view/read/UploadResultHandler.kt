/*
 * Handles an upload result by restoring the root layout's clicks and filter setting on the UI
 * handler, then opening the score settlement dialog with that result. The dialog's callbacks show
 * a long toast, or finish and relaunch the result screen with 3 or 1, or post a page-finish event
 * and close.
 */
package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_library.utils.RxBus
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_library.widget.StarKidsConstraintLayout
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.event.PictureParkReadEnterPageFinishEvent

internal class UploadResultHandler(private val controller: ReadRecordController) : (Int) -> Unit {
    override fun invoke(result: Int) {
        // Because these layout changes are posted to uiHandler, they run later on its thread,
        // possibly after the dialog call below.
        controller.activity.uiHandler.post {
            controller.activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable = true
            controller.activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).setIgnoreFilterViews(false)
        }
        controller.activity.showScoreSettlementDialog(
            result,
            { ToastUtils.showLong(controller.activity, "信息上传完成") },
            true,
            {
                controller.activity.finish()
                // Finishes this activity before starting the result screen, which gets the same
                // parkId and readType.
                PictureParkReadRecordActivity.ReadResultLauncher.start(
                    controller.activity,
                    controller.activity.parkId,
                    3,
                    controller.activity.readType
                )
            },
            {
                controller.activity.finish()
                PictureParkReadRecordActivity.ReadResultLauncher.start(
                    controller.activity,
                    controller.activity.parkId,
                    1,
                    controller.activity.readType
                )
            }, {
                // Unlike the two branches above, this one starts no new screen; it only notifies
                // subscribers and closes.
                RxBus.getInstance().post(PictureParkReadEnterPageFinishEvent())
                controller.activity.finish()
            }
        )
    }

}
