/*
 * Declares the Retrofit endpoint that posts a form-encoded level field and returns an Observable
 * of the game list wrapped in Result.
 */
package com.evdanix.module_maincourse.family_game.service

import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_maincourse.family_game.bean.FamilyGameList
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface FamilyGameService {

    @POST("/parentChildGame/getParentChildGameList")
    @FormUrlEncoded
    fun getFamilyGames(@Field("level") level: Int): Observable<Result<FamilyGameList>>

}
