package com.evdanix.module_maincourse.correct_sound.view

import android.graphics.BitmapFactory
import com.evdanix.module_library.bean.ShareDetailBean
import com.evdanix.module_maincourse.R
import com.evdanix.module_maincourse.correct_sound.widget.CorrectSoundReportShareDialog

/**
 * Opens the report's share dialog once the share details arrive; on a null result nothing is shown.
 */
class ShareCallback(private val activity: CorrectSoundReportActivity) : (ShareDetailBean?) -> Unit {
    override fun invoke(detail: ShareDetailBean?) {
        detail ?: return
        CorrectSoundReportShareDialog.create(activity, detail.title, activity.report.id, detail.content,
                BitmapFactory.decodeResource(activity.resources, R.drawable.lib_share_default_img)).show()
    }
}
