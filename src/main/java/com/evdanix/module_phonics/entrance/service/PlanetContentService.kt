/*
 * Declares Retrofit form-encoded POST endpoints that return RxJava Observables wrapping Result:
 * one fetches a planet's content for a level, star and plate, the other fetches the
 * PhonicsResource list for a star and plate.
 */
package com.evdanix.module_phonics.entrance.service

import com.evdanix.module_library.db.entity.PhonicsResource
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_phonics.entrance.bean.PlanetContentBean

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import io.reactivex.Observable

interface PlanetContentService {

    /**
     * 获取星球内容
     */
    @FormUrlEncoded
    @POST("/api/starkid/naturalSpell/getStarInternalInfo")
    fun getPlanetContent(@Field("level") level: Int,
                         @Field("star") star: Int,
                         @Field("plate") plate: String)
        : Observable<Result<PlanetContentBean>>

    /**
     * Unlike getPlanetContent, this call sends no level, so resources are keyed only by star and
     * plate.
     */
    @FormUrlEncoded
    @POST("/api/starkid/naturalSpell/getResource")
    fun getPlanetResource(@Field("star") star: Int,
                          @Field("plate") plate: String)
        : Observable<Result<MutableList<PhonicsResource>>>

}
