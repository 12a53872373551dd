/*
 * Retrofit interface used by OralPresenter. getTalkListById posts oralId as a form field and
 * returns one OralDetailBean. saveCollection posts type, optType and objId as form fields to
 * collect or uncollect an item, and OralPresenter always sends type oralLanguage.
 */
package com.evdanix.module_kidspeak.net;

import com.evdanix.module_kidspeak.net.Bean.OralDetailBean;
import com.evdanix.module_library.retrofit.Result;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import io.reactivex.Observable;

public interface OralApi {

    @POST("/api/starkid/oral/getTalkListById")
    @FormUrlEncoded
    Observable<Result<OralDetailBean>> getTalkListById(@Field("oralId") Integer oralId);

    /**
     * 保存收藏
     *
     * @param type    类型(oralLanguage.说话)
     * @param optType 操作类型(0:取消收藏 1:收藏)
     * @param objId   对象id(type为oralLanguage是，为言语ID)
     * @return 收藏
     */
    @FormUrlEncoded
    @POST("/api/starkid/level/saveCollection")
    Observable<Result<Object>> saveCollection(@Field("type") String type, @Field("optType") String optType, @Field("objId") String objId);
}
