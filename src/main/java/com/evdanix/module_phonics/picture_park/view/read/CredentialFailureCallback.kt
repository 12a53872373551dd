/*
 * Handles a failed credential fetch for the recording upload. On the UI thread it shows a "failed
 * to get signature" toast, makes the root layout clickable again, clears its ignore-filter flag
 * and hides the loading view, then reports an exception.
 */
package com.evdanix.module_phonics.picture_park.view.read

import android.view.View
import com.evdanix.module_library.utils.ExceptionUtil
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_library.widget.StarKidsConstraintLayout
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.picture_park.view.read.PictureParkReadRecordActivity.CloudUploader

internal class CredentialFailureCallback(private val uploader: CloudUploader) : () -> Unit {

    override fun invoke() {
        uploader.activity.runOnUiThread {
            ToastUtils.showLong(uploader.activity, "获取签名失败")
            uploader.activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable = true
            uploader.activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).setIgnoreFilterViews(false)
            uploader.loadingView()?.visibility = View.GONE
        }
        // This report runs on the calling thread, outside the posted block, so it is sent without
        // waiting for the UI reset.
        ExceptionUtil.report(Exception("获取签名失败"))
    }
}
