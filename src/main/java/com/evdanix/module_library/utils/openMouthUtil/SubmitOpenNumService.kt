/*
 * Retrofit service that posts the formal-course speaking count as the form field openNum and emits
 * the server's Result.
 */
package com.evdanix.module_library.utils.openMouthUtil

import com.evdanix.module_library.retrofit.Result
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SubmitOpenNumService {

    @FormUrlEncoded
    @POST("/api/starkid_v2/level/submitOpenNum")
    fun submitOpenNum(@Field("openNum") openNum: Int): Observable<Result<Any>>

}
