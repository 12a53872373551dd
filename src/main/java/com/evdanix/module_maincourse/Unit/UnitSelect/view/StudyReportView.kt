/*
 * Shows the learning report in a web view and reports its loading progress to one listener.
 * loadReport stores the unit, type and experience flag, then loads the LearningReport page.
 * getAutoFillParameters exposes those stored values as query fragments. The loading callbacks map
 * onto the codes 0, 1 and 2.
 */
package com.evdanix.module_maincourse.Unit.UnitSelect.view

import android.content.Context
import android.util.AttributeSet
import com.evdanix.module_library.application.AppConfigs
import com.evdanix.module_library.base.BaseWebView
import java.util.HashMap

class StudyReportView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet ?= null,
        defStyleAttr : Int =0) : BaseWebView(context,attrs,defStyleAttr) {


    private var type = 0
    private var unitId = 0
    private var experienceCourse = false
    /**
     * Only one listener is kept; each setOnLoading call replaces the previous one.
     */
    private var loadingListener: ((Int) -> Unit)? = null

    override fun onPostMessage(json: String?) {

    }

    // 加载状态：0 开始，1 完成，2 出错
    override fun onWebLoadingStarted() {
        loadingListener?.invoke(0)
    }

    override fun onWebLoadingFinished(withError: Boolean?) {
        // withError is not checked, so this reports 1 even when the load finished with an error.
        loadingListener?.invoke(1)
    }

    override fun onWebLoadingError() {
        loadingListener?.invoke(2)
    }

    /**
     * Each value holds its own "key=value" fragment, for example unitId 15 maps "unitId" to
     * "unitId=15".
     */
    override fun getAutoFillParameters(): HashMap<String, String> {
        val data = HashMap<String, String>()
        data["unitId"] = "unitId=${unitId}"
        data["type"] = "type=${type}"
        data["isExperience"] = "isExperience=${if (experienceCourse) 1 else 0}"
        return data
    }


    fun setOnLoading(onLoading: (Int) -> Unit) {
        this.loadingListener = onLoading
    }

    /**
     * The fields are assigned before checkAndLoadUrl, so later calls to getAutoFillParameters
     * return this report's values.
     */
    fun loadReport(unitId: Int, type: Int, isExperienceCourse: Boolean) {
        this.unitId = unitId
        this.type = type
        this.experienceCourse = isExperienceCourse
        checkAndLoadUrl("${AppConfigs.getWebUrl()}LearningReport")
    }

}
