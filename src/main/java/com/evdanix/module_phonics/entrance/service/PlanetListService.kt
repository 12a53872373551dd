package com.evdanix.module_phonics.entrance.service

import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_phonics.entrance.bean.StarInfo

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import io.reactivex.Observable

/**
 * 星球列表相关网络请求
 */
interface PlanetListService {
    /**
     * 获取某一关卡星球列表信息
     * @param level 关卡id
     */
    @FormUrlEncoded
    @POST("/api/starkid/naturalSpell/getStarInfo")
    fun getStarInfo(@Field("level")level:Int)
            : Observable<Result<StarInfo>>

}
