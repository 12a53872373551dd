/*
 * Declares Retrofit endpoints for a correction class. Two form-encoded posts read the class by
 * unit id and experience flag, or fetch COS credentials by correction class id. A third post sends
 * a caller-built RequestBody as JSON to save the class. Each call returns an RxJava Observable of
 * a Result wrapper and does nothing until it is subscribed.
 */
package com.evdanix.module_maincourse.correct_sound.service

import com.evdanix.module_library.bean.COSCredentialBean
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_maincourse.correct_sound.bean.CorrectSoundDetailBean
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface CorrectSoundDetailService {

    /**
     * 纠音信息
     */
    @FormUrlEncoded
    @POST("/api/starkid/correctionClass/getCorrectionClass")
    fun getCorrectionClass(
            @Field("unitId") unitId: Int,
            @Field("isExperienceClass") isExperienceClass: Int // 是否体验课
    ): Observable<Result<CorrectSoundDetailBean>>


    /**
     * 保存信息
     */
    @Headers("Content-Type: application/json")
    @POST("/api/starkid/correctionClass/saveCorrectionClass")
    fun saveCorrectionClass(@Body route: RequestBody): Observable<Result<Any>>

    /**
     * 获取cos凭证
     */
    @FormUrlEncoded
    @POST("/api/starkid/correctionClass/getCOSCredentials")
    fun getCOSCredentials( @Field("correctionClassId") correctionClassId: Int
    ): Observable<Result<COSCredentialBean>>


}
