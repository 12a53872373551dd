/*
 * Loads a parent-child game's video by id and saves how far it was watched; both are form-encoded
 * POSTs returning an Observable of Result.
 */
package com.evdanix.module_maincourse.family_game.service

import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_maincourse.family_game.bean.FamilyGameVideoBean
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface FamilyGameVideoService {

    @POST("/parentChildGame/getVideo")
    @FormUrlEncoded
    fun getVideo(@Field("id") id: Int): Observable<Result<FamilyGameVideoBean>>

    /**
     * The payload of the reply is typed Any, so it is not decoded into a bean.
     */
    @POST("/parentChildGame/saveVideoProgress")
    @FormUrlEncoded
    fun saveVideoProgress(@Field("id") id: Int, @Field("progress") progress: Int): Observable<Result<Any>>
}
