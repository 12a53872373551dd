/*
 * Declares Retrofit endpoints that return RxJava Observables of Result. One POST fetches the
 * series list and takes no parameters. The other posts a form-encoded seriesId and returns that
 * series' video list.
 */
package com.evdanix.module_maincourse.hand_puppets_show.api;

import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.hand_puppets_show.bean.HandPuppetsShowData;
import com.evdanix.module_maincourse.hand_puppets_show.bean.HandPuppetsShowMovieData;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import io.reactivex.Observable;

import java.util.List;

public interface HandPuppetsApi {
    @POST("/handPuppets/getHandPuppetsSeries")
    Observable<Result<List<HandPuppetsShowData>>> getHandPuppetsSeries();

    @FormUrlEncoded
    @POST("/handPuppets/getHandPuppetsVideoList")
    Observable<Result<List<HandPuppetsShowMovieData>>> getHandPuppetsVideoList(@Field("seriesId") int seriesId);
}
