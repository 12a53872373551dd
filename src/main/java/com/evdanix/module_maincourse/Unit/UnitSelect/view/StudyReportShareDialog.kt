/*
 * Builds a share dialog for a learning report and supplies its share data. The companion's create
 * method makes the dialog, puts a title, a description, a report URL, a bitmap and a type into a
 * Bundle, and attaches it as the dialog's arguments. configView then makes the dialog's background
 * transparent.
 */
package com.evdanix.module_maincourse.Unit.UnitSelect.view

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.evdanix.module_library.application.ServiceParams
import com.evdanix.module_library.share.ShareDialog
import com.evdanix.module_library.utils.UserInfoStore
import com.evdanix.module_maincourse.R

class StudyReportShareDialog(context: Context?) : ShareDialog(context, R.layout.mc_dialog_study_report_share) {

    //配置视图
    override fun configView(view: View?) {
        super.configView(view)
        // The background is set after super.configView, so it overrides whatever colour the base
        // dialog applied.
        this.setBackgroundColor(resources.getColor(R.color.transparent))
    }

    companion object {

        fun create(
                context: Context,
                title: String,
                desc: String,
                unitId: Int,
                type: Int,
                isExperienceCourse: Boolean,
                bitmap: Bitmap
        ): StudyReportShareDialog {
            val dialog = StudyReportShareDialog(context)
            val bundle = Bundle()
            // For example, type=2, unitId=15 and isExperienceCourse=true give
            // "<webServiceUrl>/LearningReport?type=2&unitId=15&userId=<id>&isExperience=1".
            val url = "${ServiceParams.getParams().webServiceUrl}/LearningReport?type=$type&unitId=$unitId" +
                    "&userId=${UserInfoStore.getUserId()}" +
                    "&isExperience=${if (isExperienceCourse) 1 else 0}"
            bundle.putString("title", title)
            bundle.putString("desc", desc)
            bundle.putString("url", url)
            bundle.putParcelable("bitmap", bitmap)
            // This "type" entry is always 0; the type argument only reaches the URL.
            bundle.putInt("type", 0)
            dialog.setArguments(bundle)
            return dialog
        }
    }
}
