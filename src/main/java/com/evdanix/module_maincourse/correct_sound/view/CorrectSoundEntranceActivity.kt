/*
 * Shows a correct-sound entry screen with two panels that swap by sliding: an entrance panel that
 * starts training and a report panel with up to two recording reports. Level, unit and
 * experience-course values arrive as intent extras written by the Launcher's skipTo and read in
 * doCreate. Throttled clicks either request recording and storage permissions before opening the
 * detail screen, or load reports through the model and slide the report panel in once any report
 * is corrected. reportsShown records which panel is up, so back returns to the entrance panel
 * before leaving. A CSEntranceFinish bus event closes the screen.
 */
package com.evdanix.module_maincourse.correct_sound.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation

import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.download.AnimationEndListener
import com.evdanix.module_library.utils.AnimationHelper
import com.evdanix.module_library.utils.RxBus
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_maincourse.R
import com.evdanix.module_maincourse.correct_sound.bean.CorrectSoundReport
import com.evdanix.module_maincourse.correct_sound.event.CSEntranceFinish
import com.evdanix.module_maincourse.correct_sound.model.CorrectSoundEntranceModel

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.mc_activity_correct_sound_entrance.*

class CorrectSoundEntranceActivity : APresenter<CorrectSoundEntranceModel>() {

    /**
     * 级别Id
     */
    private var levelId: Int = 0

    /**
     * 单元Id
     */
    private var unitId: Int = 0

    /**
     * 是否是体验课
     */
    private var isExperienceCourse: Boolean = false

    /**
     * 训练和录音报告界面切换标志
     */
    private var reportsShown = 0

    /**
     * 录音报告
     */
    private var reports: ArrayList<CorrectSoundReport>? = null


    // Supplies the model class and root layout to the base presenter; onClick later casts model
    // back to CorrectSoundEntranceModel.
    override fun setModel(): DoAttach<CorrectSoundEntranceModel> {
        return object : DoAttach<CorrectSoundEntranceModel> {
            override fun getModelClass(): Class<out CorrectSoundEntranceModel> {
                return CorrectSoundEntranceModel::class.java
            }

            override fun getRootLayoutId(): Int {
                return R.layout.mc_activity_correct_sound_entrance
            }
        }
    }

    override fun doCreate() {
        // These keys must match those written in skipTo; missing extras fall back to 0 and false.
        levelId = intent.getIntExtra("LEVEL_ID", 0)
        unitId = intent.getIntExtra("UNIT_ID", 0)
        isExperienceCourse = intent.getBooleanExtra("IS_EXPERIENCE_COURSE", false)
        // Sets the window that checkClickAccess in onClick uses to reject rapid repeated clicks.
        setClickAccessPeriod(500)

        // The subscription is bound to this activity's lifecycle; only CSEntranceFinish finishes
        // the screen, and other event types are ignored.
        RxBus.getInstance().subscribeWithLifecycle(this, Consumer {
            if(it is CSEntranceFinish) {
                finish()
            }
        })

        setOnClickListener(this, cs_entrance_back, cs_entrance_game_player,
            cs_entrance_learn_btn, cs_entrance_report, cs_entrance_report_btn,
            cs_entrance_report_first, cs_entrance_report_second)
    }

    override fun onClick(v: View) {
        if(!checkClickAccess()) return

        if(v == cs_entrance_back) {
            onBackPressed()
        } else if (v == cs_entrance_game_player || v == cs_entrance_learn_btn) {
            // Training opens only when the permission callback delivers true; otherwise the click
            // has no effect.
            obtainPermission(Consumer {
                if(it as Boolean) {
                    CorrectSoundDetailActivity.skipTo(this, levelId, unitId, isExperienceCourse)
                }
            }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        } else if (v == cs_entrance_report || v == cs_entrance_report_btn) {
            (model as CorrectSoundEntranceModel).loadReports(unitId, isExperienceCourse) {
                // A null or empty list leaves reports and both panels unchanged; for example, null
                // gives a size of 0 and fails the check.
                if(it?.size?:0 > 0) {
                    reports = it
                    showReportPanel(it!!)
                }
            }
        } else if (v == cs_entrance_report_first || v == cs_entrance_report_first_label) {
            reports?.let {
                // isCorrect == 1 marks a corrected report; a missing or uncorrected first report
                // shows the wait toast instead. If reports was never loaded, the click does
                // nothing.
                if(it.size > 0 && it[0].isCorrect == 1) {
                    CorrectSoundReportActivity.skipTo(this, it[0], 0, unitId)
                } else {
                    ToastUtils.showLong(this, getString(R.string.mc_not_correct_please_wait))
                }
            }
        } else if (v == cs_entrance_report_second || v == cs_entrance_report_second_label) {
            reports?.let {
                // Needs at least two reports, so with a single report this always falls through to
                // the toast.
                if(it.size > 1 && it[1].isCorrect == 1) {
                    CorrectSoundReportActivity.skipTo(this, it[1], 1, unitId)
                } else {
                    ToastUtils.showLong(this, getString(R.string.mc_not_correct_please_wait))
                }
            }
        }
    }

    /**
     * 展示报告面板
     */
    private fun showReportPanel(reportList:ArrayList<CorrectSoundReport>) {
        // The panels switch only if at least one report is corrected; for example, reports with
        // isCorrect 0 and 1 set result to true.
        var result = false
        reportList.forEach {
            if(it.isCorrect == 1) {
                result = true
            }
        }

        if(!result) {
            ToastUtils.showLong(this, getString(R.string.mc_not_correct_please_wait))
            return
        }

        // Both panels slide over 400 ms at the same time; the entrance panel is hidden only after
        // its slide ends.
        AnimationHelper.slideOutToRight(cs_entrance_panel, 400, -1.5f, AccelerateDecelerateInterpolator(), object : AnimationEndListener() {
            override fun onAnimationEnd(animation: Animation) {
                cs_entrance_panel.visibility = View.INVISIBLE
            }
        })
        AnimationHelper.slideInFromRight(cs_report_panel, 400, 1.5f, AccelerateDecelerateInterpolator(), object :AnimationEndListener() {
            override fun onAnimationStart(animation: Animation?) {
                cs_report_panel.visibility = View.VISIBLE

                // The second slot is selected and clickable only with two or more reports.
                val result = reportList.size > 1
                cs_entrance_report_second.isSelected = result
                cs_entrance_report_second.isClickable = result
                cs_entrance_report_second_label.isSelected = result
            }
        })
        // Set right after the animations start, so a back press during the slide already takes the
        // return-to-entrance path.
        reportsShown = 1
    }

    /**
     * 展示进入训练界面
     */
    private fun showEntrancePanel() {
        // Reverses showReportPanel with the same 400 ms duration and each panel's same offset
        // sign.
        AnimationHelper.slideInFromRight(cs_entrance_panel, 400, -1.5f, AccelerateDecelerateInterpolator(), object : AnimationEndListener() {
            override fun onAnimationStart(animation: Animation?) {
                cs_entrance_panel.visibility = View.VISIBLE
            }
        })
        AnimationHelper.slideOutToRight(cs_report_panel, 400, 1.5f, AccelerateDecelerateInterpolator(), object : AnimationEndListener() {
            override fun onAnimationStart(animation: Animation?) {
                // The report panel turns invisible as soon as its slide begins, not when it ends.
                cs_report_panel.visibility = View.INVISIBLE
            }
        })
        reportsShown = 0
    }

    companion object Launcher {
        /**
         * 跳转到进入
         * 1. levelId，级别id
         * 2. unitId，单元id
         * 3. isExperienceCourse，是否是体验课
         */
        fun skipTo(context: Context, levelId:Int, unitId:Int, isExperienceCourse:Boolean) {
            // These extra keys must match the ones doCreate reads.
            val intent = Intent(context, CorrectSoundEntranceActivity::class.java)
            intent.putExtra("LEVEL_ID", levelId)
            intent.putExtra("UNIT_ID", unitId)
            intent.putExtra("IS_EXPERIENCE_COURSE", isExperienceCourse)
            context.startActivity(intent)
        }
    }

    override fun onBackPressed() {
        // While the report panel is shown, back returns to the entrance panel instead of closing
        // the activity.
        if(reportsShown == 1) {
            showEntrancePanel()
        } else {
            super.onBackPressed()
        }
    }
}
