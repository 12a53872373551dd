/*
 * Retrofit definitions of the cartoon endpoints. Each posts form fields and returns an RxJava
 * Observable wrapping a Result.
 */
package com.evdanix.module_maincourse.Unit.WatchCartoons.net;

import com.evdanix.module_library.retrofit.Result;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface WatchCartoonsService {

    @POST("api/starkid_v2/level/getAnimation")
    @FormUrlEncoded
    Observable<Result<VideoInfo>> getVideoInfo2(@Field("unitId") String unitId);

    /**
     * Same response type as getVideoInfo2 but on the starkid path; the activity uses it for
     * experience courses.
     */
    @POST("api/starkid/level/getAnimation")
    @FormUrlEncoded
    Observable<Result<VideoInfo>> getVideoInfo(@Field("unitId") String unitId);

    /**
     * The presenter always sends type "animation", and optType carries 1 to collect or 0 to
     * uncollect.
     */
    @POST("/api/starkid/level/saveCollection")
    @FormUrlEncoded
    Observable<Result<Void>> saveEnshrineStatus(
            @Field("type") String type,
            @Field("optType") Integer collectionType,
            @Field("objId") Integer objId);

    /**
     * isExperienceClass is 1 or 0, converted from the presenter's boolean.
     */
    @POST("/api/starkid/level/saveUserUnitAnimation")
    @FormUrlEncoded
    Observable<Result<Void>> saveUserUnitAnimation(
            @Field("unitId") String unitId,
            @Field("unitAnimationId") String unitAnimationId,
            @Field("isExperienceClass") Integer isExperienceClass);

}
