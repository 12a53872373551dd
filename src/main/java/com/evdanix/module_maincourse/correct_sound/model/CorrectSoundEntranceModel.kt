/*
 * Fetches a unit's correction reports through the shared Retrofit model and hands the result to
 * one callback: the list's data on success, null on failure.
 */
package com.evdanix.module_maincourse.correct_sound.model

import com.evdanix.module_library.decouple.RetrofitModel
import com.evdanix.module_maincourse.correct_sound.bean.CorrectSoundReport
import com.evdanix.module_maincourse.correct_sound.service.CorrectSoundReportService
import io.reactivex.functions.Consumer

/**
 * Loads the reports the correction entrance lists.
 */
class CorrectSoundEntranceModel : RetrofitModel<CorrectSoundReportService>() {

    /**
     * The interface returned here is the one whose getCorrectionReports the load below calls.
     */
    override fun createServiceClass(): Class<CorrectSoundReportService> = CorrectSoundReportService::class.java

    /**
     * The callback gets null when the request fails.
     */
    fun loadReports(unitId: Int, isExperienceCourse: Boolean, callback: (ArrayList<CorrectSoundReport>?) -> Unit) {
        // The Boolean becomes the integer field isExperienceClass: true sends 1, false sends 0.
        requestFactory.add(service.getCorrectionReports(unitId, if (isExperienceCourse) 1 else 0), Consumer { t ->
            callback(t.data)
        }).subscribe(Consumer { callback(null) })
    }
}
