/*
 * Retrofit service with two POST calls: one gets the current user's info, and one gets a level's
 * units by sending levelId as a form field.
 */
package com.evdanix.module_maincourse.Unit.UnitMain.model;

import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.Unit.UnitMain.bean.LevelUnitBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import io.reactivex.Observable;

public interface UnitApi {
    @POST("/api/starkid_v2/getUserInfo")
    Observable<Result<UserInfo>> getUserInfo();
    @FormUrlEncoded
    @POST("/api/starkid_v2/level/getUnits")
    Observable<Result<LevelUnitBean>> getUnits(@Field("levelId") String levelId);
}
