/*
 * Declares the Retrofit endpoints of the listen-song screen, each returning an RxJava Observable
 * of Result that wraps the response data. The form-encoded POSTs carry their arguments as named
 * fields. uploadVoice instead sends a multipart file part and passes its type as a query
 * parameter. ListenSongModel calls these methods through its inherited service.
 */
package com.evdanix.module_maincourse.Unit.ListenSong.net.api;

import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.Unit.ListenSong.net.bean.ListenSongBean;
import com.evdanix.module_maincourse.Unit.ListenSong.net.bean.SaveUnitResult;
import com.evdanix.module_maincourse.Unit.ListenSong.net.bean.UpLoadVoiceResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

public interface ListenSongApi {

    @FormUrlEncoded
    @POST("/api/starkid/level/getChildrenSong")
    Observable<Result<ListenSongBean>> getChildrenSong(@Field("unitId") String unitId, @Field("isExperienceClass") int isExperienceClass);

    @FormUrlEncoded
    @POST("/api/starkid/level/saveCollection")
    Observable<Result<Object>> saveCollection(@Field("type") String type, @Field("optType") int optType, @Field("objId") int objId);

    @Multipart
    @POST("/api/starkid/common/uploadVoice")
    Observable<Result<UpLoadVoiceResult>> uploadVoice(@Part MultipartBody.Part mRecorderFile, @Query("type") String type);

    @FormUrlEncoded
    @POST("/api/starkid/level/saveUnitSong")
    Observable<Result<SaveUnitResult>> saveUnitSong(@Field("unitId") String unitId, @Field("unitChildrenSongId") String unitChildrenSongId, @Field("songUrl") String songUrl, @Field("playTime") String playedTime);

    @FormUrlEncoded
    @POST("/api/starkid/level/submitUnitSong")
    Observable<Result<Object>> submitUnitSong(@Field("unitId") String unitId, @Field("unitChildrenSongId")String unitChildrenSongId, @Field("isExperienceClass")Integer isExperienceClass);
}
