/*
 * Retrofit declarations for the word-card endpoints, each returning an RxJava Observable of the
 * Result wrapper. The two form-encoded POSTs send their arguments as fields, while the buy-course
 * config call sends none.
 */
package com.evdanix.module_maincourse.wordCard.repertory.api;

import com.evdanix.module_library.bean.BuyCourseConfig;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.wordCard.repertory.bean.WordCardListBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import io.reactivex.Observable;

import java.util.List;

public interface WordCardApi {

    /**
     * Fetches one page of a level's cards, sending the paging values as pageNo and pageSize.
     */
    @FormUrlEncoded
    @POST("/api/starkid/wordCard/findWordCardListBylevel")
    Observable<Result<List<WordCardListBean>>> getWordCardList(@Field("levelId") int levelID,
                                                      @Field("pageNo") int page,
                                                      @Field("pageSize") int size);

    /**
     * Sends the level as field id; the reply reuses the per-word entry bean nested in
     * WordCardListBean.
     */
    @FormUrlEncoded
    @POST("/api/starkid/common/getWordLiveAddress")
    Observable<Result<List<WordCardListBean.LevelWordCardConfigDtosBean>>> getLevelConfigs(@Field("id") int levelID);

    @POST("/api/starkid/common/getBuyClassConfig")
    Observable<Result<BuyCourseConfig>> getBuyCourseConfig();
}
