/*
 * Retrofit interface for the word-learning video endpoints, each returning an RxJava Observable of
 * the server's Result wrapper. getVideoList sends an empty POST, while getFreeAnimation and
 * clearVideo each send their one argument as a form-encoded field.
 */
package com.evdanix.module_kidspeak.learn_word.api;

import com.evdanix.module_kidspeak.learn_word.bean.LearnWordItem;
import com.evdanix.module_kidspeak.learn_word.bean.LearnWordVideoInfo;
import com.evdanix.module_library.retrofit.Result;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import io.reactivex.Observable;

import java.util.List;

public interface WordVideoApi {

    @POST("/api/starkid/oral/getVideoList")
    Observable<Result<List<LearnWordItem>>> getVideoList();

    @POST("/api/starkid/oral/getFreeAnimation")
    @FormUrlEncoded
    Observable<Result<LearnWordVideoInfo>> getFreeAnimation(@Field("unitId") int unitId);

    @POST("/api/starkid/oral/clearVideo")
    @FormUrlEncoded
    Observable<Result<Object>> clearVideo(@Field("animationId")String animationId);
}
