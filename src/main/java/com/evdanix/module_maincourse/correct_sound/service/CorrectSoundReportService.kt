/*
 * Declares two form-encoded POST calls; each returns an RxJava Observable wrapping the server's
 * Result, one carrying a list of reports, the other a single string.
 */
package com.evdanix.module_maincourse.correct_sound.service

import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_maincourse.correct_sound.bean.CorrectSoundReport
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The correction reports of a unit and the playable address of a report's file.
 */
interface CorrectSoundReportService {

    /**
     * isExperienceClass is an integer flag; CorrectSoundEntranceModel sends 1 or 0.
     */
    @FormUrlEncoded
    @POST("/api/starkid/correctionClass/getCorrectionReports")
    fun getCorrectionReports(
            @Field("unitId") unitId: Int,
            @Field("isExperienceClass") isExperienceClass: Int
    ): Observable<Result<ArrayList<CorrectSoundReport>>>

    /**
     * Takes one relative path per call, sent as the form field relativePath.
     */
    @FormUrlEncoded
    @POST("/api/starkid/correctionClass/getResourceUrl")
    fun getResourceUrl(@Field("relativePath") relativePath: String): Observable<Result<String>>
}
