package com.evdanix.module_phonics.entrance.service

import com.evdanix.module_library.retrofit.Result

import retrofit2.http.POST

import io.reactivex.Observable

/**
 * 星系列表相关网络服务
 */
interface GalaxyListService {

    /**
     * 获取星系关卡数
     */
    @POST("/api/starkid/naturalSpell/getGalaxy")
    fun getGalaxy(): Observable<Result<Int>>
}
