/*
 * Retrofit declarations of two form-encoded POST calls that each send objectId and type and emit a
 * Result holding a COSCredentialBean; they differ only in endpoint path.
 */
package com.evdanix.module_library.utils

import com.evdanix.module_library.bean.COSCredentialBean
import com.evdanix.module_library.retrofit.Result

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AudioUploadService {

    @FormUrlEncoded
    @POST("/api/starkid/level/getCOSCredentials")
    fun getCOSCredentials(@Field("objectId") objectId: Int,
                          @Field("type") type: Int): Observable<Result<COSCredentialBean>>

    @FormUrlEncoded
    @POST("/api/starkid/naturalSpell/getCOSCredentials")
    fun getPhonicsCOSCredentials(@Field("objectId") objectId: Int,
                          @Field("type") type: Int): Observable<Result<COSCredentialBean>>

}
