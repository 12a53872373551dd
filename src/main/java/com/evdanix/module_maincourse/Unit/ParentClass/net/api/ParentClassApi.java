/*
 * Retrofit interface for the parent class endpoint: a form-encoded POST that sends the unit id and
 * returns the class data wrapped in Result.
 */
package com.evdanix.module_maincourse.Unit.ParentClass.net.api;

import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.Unit.ParentClass.net.Bean.ParentClassBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 家长课堂
 */
public interface ParentClassApi {

    @FormUrlEncoded
    @POST("/api/starkid/level/parentClass")
    Observable<Result<ParentClassBean>> fetchParentClass(@Field("unitId") String unitId);

}
