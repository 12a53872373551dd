/*
 * Two form-encoded POST calls for an episode's video: one loads it by id, the other reports the
 * play position together with whether the quiz was answered.
 */
package com.evdanix.module_maincourse.hand_puppets_show.api

import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_maincourse.hand_puppets_show.bean.HandPuppetsVideoBean
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface EnjoyHandPuppetsShowService {

    @POST("/handPuppets/getVideo")
    @FormUrlEncoded
    fun getVideo(@Field("id") id: Int): Observable<Result<HandPuppetsVideoBean>>

    /**
     * isAnswer is sent as an integer, and the reply carries the same video bean type as getVideo.
     */
    @POST("/handPuppets/saveVideoProgress")
    @FormUrlEncoded
    fun saveVideoProgress(@Field("id") id: Int, @Field("progress") progress: Int, @Field("isAnswer") isAnswer: Int): Observable<Result<HandPuppetsVideoBean>>
}
