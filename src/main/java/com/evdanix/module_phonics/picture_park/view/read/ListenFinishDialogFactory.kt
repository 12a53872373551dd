/*
 * Builds the dialog shown when listen mode ends, using the controller's dialog data. The first
 * callback restarts: it flips to page 0, resets the stored position and clicks the play control to
 * enter listen mode again. The second callback exits and uploads a listen-type record.
 */
package com.evdanix.module_phonics.picture_park.view.read

import android.view.View
import com.evdanix.module_library.widget.flipView.FlipView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.picture_park.view.read.PictureParkReadRecordActivity.ListenModeController

internal class ListenFinishDialogFactory(private val controller: ListenModeController) :
    () -> ListenFinishDialog {
    override fun invoke(): ListenFinishDialog {
        return ListenFinishDialog(controller.activity, controller.getDialogData(), {
            // 再来一次
            // 复位到第一页
            val flipView = controller.activity.findViewById<FlipView>(R.id.flipView)
            flipView.flipTo(0)
            PictureParkReadRecordActivity.resetPosition(controller.activity, 0)
            // 进入听读模式
            controller.activity.findViewById<View>(R.id.phs_sliding_play).performClick()
        }) {
            // 直接退出
            controller.activity.finish()
            val from = controller.activity.intent.getStringExtra("from")
            // This runs after finish(), which only schedules the activity's end, so the intent and
            // reportId can still be read here.
            PictureParkReadRecordActivity.upload(controller.activity, from, PictureParkReadRecordActivity.Source.Type.LISTEN.value, controller.activity.reportId)
        }
    }
}
