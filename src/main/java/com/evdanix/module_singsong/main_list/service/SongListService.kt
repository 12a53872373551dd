/*
 * Declares Retrofit endpoints for the song list: each call posts form-encoded fields and returns
 * an RxJava Observable of a Result wrapper, either paging songs by number and size or clearing one
 * song by id.
 */
package com.evdanix.module_singsong.main_list.service

import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_singsong.net.bean.SongBriefBean

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import io.reactivex.Observable

interface SongListService {


    /**
     * 获取主列表数据
     */
    @FormUrlEncoded
    @POST("/api/starkid/singSong/getSongs")
    fun getSongs(@Field("pageNo") pageNo: Int, @Field("pageSize") pageSize: Int): Observable<Result<List<SongBriefBean>>>

    /**
     * 删除已试唱
     * */
    @FormUrlEncoded
    @POST("/api/starkid/singSong/clearSingSong")
    fun clearSingSong(@Field("songId") songId: String): Observable<Result<Any>>
}
