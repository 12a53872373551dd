/*
 * Shows one unit's study report in a StudyReportView and lets the user share it or go back. skipTo
 * starts the screen with the unit id and the experience-course flag as extras. doCreate reads them
 * and closes the screen if either is missing. It then maps the view's loading states to progress
 * and no-network UI and loads the report. A no-network retry tagged web_view_reload loads the same
 * report again. The share button first fetches share details from StudyReportModel and only then
 * opens a dialog.
 */
package com.evdanix.module_maincourse.Unit.UnitSelect.view

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View

import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.retrofit.net.NoNetView
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_library.widget.FeedbackTextView
import com.evdanix.module_maincourse.R
import com.evdanix.module_maincourse.Unit.UnitSelect.model.StudyReportModel

/**
 * 学习报告页面: 加载报告网页, 并可分享
 */
class StudyReportActivity: APresenter<StudyReportModel>() {

    private var unitId: Int = 0
    private var experienceCourse = false

    override fun setModel(): DoAttach<StudyReportModel> = object : DoAttach<StudyReportModel> {

        override fun getModelClass(): Class<out StudyReportModel> = StudyReportModel::class.java

        override fun getRootLayoutId(): Int = R.layout.mc_activity_study_report
    }

    override fun doCreate() {
        // Both extras must be present; the return after finish() stops the remaining setup from
        // running with default values.
        if (intent.hasExtra("unit_id") && intent.hasExtra("experienceCourse")) {
            unitId = intent.getIntExtra("unit_id", 0)
            experienceCourse = intent.getBooleanExtra("experienceCourse", false)
        } else {
            finish()
            return
        }

        // Loading codes: 0 shows progress, 1 hides it, 2 shows the no-network alert whose retry
        // reaches onRequest with action web_view_reload; any other code is ignored.
        findViewById<StudyReportView>(R.id.report_web_view).setOnLoading {
            when(it) {
                0 -> processing(true)
                1 -> processing(false)
                2 -> showNoNetAlert("web_view_reload", "")
            }
        }
        // The middle argument is 0 here, in the reload below and in the share dialog.
        findViewById<StudyReportView>(R.id.report_web_view).loadReport(unitId,0,experienceCourse)
        setOnClickListener(this, findViewById<FeedbackTextView>(R.id.share),
                findViewById<FeedbackImageView>(R.id.back))
    }

    override fun onRequest(view: NoNetView) {
        if (view.action == "web_view_reload") {
            findViewById<StudyReportView>(R.id.report_web_view).loadReport(unitId, 0,experienceCourse)
        }
    }

    /**
     * The clicked view is compared with views looked up again by id, so only the share and back
     * views registered in doCreate match.
     */
    override fun onClick(v: View) {
        when(v) {
            findViewById<FeedbackTextView>(R.id.share) ->
                showShareDialog()
            findViewById<FeedbackImageView>(R.id.back) -> {
                onBackPressed()
            }

        }
    }

    private fun showShareDialog() {
        // When the details are null, from a network error or missing data, no dialog opens and the
        // user is shown nothing.
        model.getStudyReportShareDetail{ it?.let {
            StudyReportShareDialog.create(this, it.title, it.content, unitId,0, experienceCourse,
                    BitmapFactory.decodeResource(resources, R.drawable.lib_share_default_img)).show()
        } }
    }

    companion object {
        /**
         * These extra keys must match the ones doCreate checks, or the screen closes at once.
         */
        fun skipTo(context: Context, unitId: Int, isExperienceCourse: Boolean) {
            Intent(context, StudyReportActivity::class.java)
                    .apply {
                        putExtra("unit_id", unitId)
                        putExtra("experienceCourse", isExperienceCourse)
                        context.startActivity(this)
                    }
        }
    }
}
