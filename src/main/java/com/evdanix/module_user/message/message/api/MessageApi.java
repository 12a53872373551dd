/*
 * Retrofit declarations of the message endpoints, each a form-encoded POST that returns an RxJava
 * Observable of a Result. The list is paged by pageNo and pageSize, which are sent as strings.
 * Detail and delete name a message by both its id and its type.
 */
package com.evdanix.module_user.message.message.api;

import com.evdanix.module_library.dialog.bean.MessageDetailBean;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_user.message.message.bean.MessageBean;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MessageApi {

    /**
     * 消息列表，新消息在前
     */
    @FormUrlEncoded
    @POST("/api/starkid/getMessages")
    Observable<Result<List<MessageBean>>> getMessages(@Field("pageNo") String pageNo, @Field("pageSize") String pageSize);

    /**
     * 消息详情，同时标为已读
     */
    @FormUrlEncoded
    @POST("/api/starkid/getMessage")
    Observable<Result<MessageDetailBean>> getMessage(@Field("id") String messageId, @Field("type") int messageType);

    /**
     * 删除消息
     */
    @FormUrlEncoded
    @POST("/api/starkid/deleteMessage")
    Observable<Result<Void>> deleteMessage(@Field("id") String messageId, @Field("type") int messageType);
}
