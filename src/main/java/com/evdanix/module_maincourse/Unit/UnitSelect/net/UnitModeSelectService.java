/*
 * Declares the Retrofit POST endpoints for unit details, check-in sharing and the units in a
 * level. Each endpoint sends form-encoded fields and returns an Observable of the shared Result
 * wrapper.
 */
package com.evdanix.module_maincourse.Unit.UnitSelect.net;

import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.Unit.UnitMain.bean.LevelUnitBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import io.reactivex.Observable;

public interface UnitModeSelectService {

    /**
     * 获取单元信息
     *
     * @param unitId
     * @param experienceClass
     */
    @FormUrlEncoded
    @POST("/api/starkid/level/baseInfo")
    Observable<Result<UnitInfo>> getUnitInfo(@Field("unitId") String unitId, @Field("isExperienceClass") Integer experienceClass);


    /**
     * Posts the unit id to the punchShare path and emits the check-in details wrapped in Result.
     */
    @FormUrlEncoded
    @POST("/api/starkid_v2/level/punchShare")
    Observable<Result<PunchInfo>> getPunchInfo(@Field("unitId") String unitId);

    /**
     * 单元列表
     *
     * @param levelId
     */
    @FormUrlEncoded
    @POST("/api/starkid_v2/level/getUnits")
    Observable<Result<LevelUnitBean>> getUnitByLevel(@Field("levelId") String levelId);
}
