/*
 * Retrofit interface for the oral list endpoints. getOralList sends a POST with no body and
 * returns a list of OralBean, and clearOral sends oralId as a form-encoded field.
 */
package com.evdanix.module_kidspeak.familySpeakList.api;

import com.evdanix.module_kidspeak.net.Bean.OralBean;
import com.evdanix.module_library.retrofit.Result;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import java.util.List;

public interface OralListApi {

    //请求说话列表
    @POST("/api/starkid/oral/getOralList")
    io.reactivex.Observable<Result<List<OralBean>>> getOralList();

    @POST("/api/starkid/oral/clearOral")
    @FormUrlEncoded
    io.reactivex.Observable<Result<Object>> clearOral(@Field("oralId") String oralId);
}
