/*
 * Declares the Retrofit endpoints for picture books as RxJava Observables, each wrapping its
 * payload in the shared Result type. The list, detail and live-address calls send form-encoded
 * fields, and getBuyClassConfig posts without fields.
 */
package com.evdanix.module_maincourse.pictureBook.net.api;

import com.evdanix.module_library.bean.BuyCourseConfig;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.pictureBook.net.bean.PictureBookBean;
import com.evdanix.module_maincourse.pictureBook.net.bean.PictureBookDetailBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import io.reactivex.Observable;

import java.util.List;

public interface PictureBookApi {

    /**
     * 获取绘本列表
     */
    @FormUrlEncoded
    @POST("/api/starkid/levelCartoonbooks/getCartoonbooksByLevel")
    Observable<Result<List<PictureBookBean>>> getBookList(@Field("levelId") final int levelId,
                                                 @Field("pageNo") final int pageNo,
                                                 @Field("pageSize") final int pageSize);

    /**
     * 获取绘本详情
     */
    @FormUrlEncoded
    @POST("/api/starkid/levelCartoonbooks/getCartoonbooksInfo")
    Observable<Result<PictureBookDetailBean>> getBookDetail(@Field("id") final int id);

    /**
     * Sends the id to the live-address endpoint but declares the same detail bean as
     * getBookDetail, so the response is parsed into that shape.
     */
    @FormUrlEncoded
    @POST("/api/starkid/common/getLevelLiveAddress")
    Observable<Result<PictureBookDetailBean>> getLiveAddress(@Field("id") final int id);

    /**
     * 购买课程：获取配置
     */
    @POST("/api/starkid/common/getBuyClassConfig")
    Observable<Result<BuyCourseConfig>> getBuyClassConfig();


}
