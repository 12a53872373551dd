/*
 * Retrofit service for the experience course, with four POST endpoints that send no body and each
 * return an RxJava Observable wrapping the server's Result. Three carry a typed payload;
 * submitExperienceTime uses a raw Result because its caller ignores the reply.
 */
package com.evdanix.module_maincourse.experience.api;

import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.experience.bean.ExperienceCourseInfo;
import com.evdanix.module_maincourse.experience.bean.PunchShareInfo;
import com.evdanix.module_maincourse.experience.bean.UserSell;

import retrofit2.http.POST;

import io.reactivex.Observable;

public interface ExperienceApi {

    @POST("/api/starkid/level/getUserSell")
    Observable<Result<UserSell>> getUserSell();

    @POST("/api/starkid/experienceClass/getAllUnitV2")
    Observable<Result<ExperienceCourseInfo>> getExperienceUnits();

    @POST("/api/starkid/experienceClass/submitExperienceClassTime")
    Observable<Result> submitExperienceTime();

    @POST("/api/starkid/experienceClass/eClassPunchShare")
    Observable<Result<PunchShareInfo>> getPunchShare();
}
