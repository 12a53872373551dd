/*
 * Declares the parent center's Retrofit endpoints, each returning an RxJava Observable whose
 * payload is wrapped in Result. Every call is a POST. Calls with fields send them as a
 * form-urlencoded body, and the others take no parameters.
 */
package com.evdanix.module_user.parentcenter.eyeprotect;

import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_user.parentcenter.Bean.CourseBean;
import com.evdanix.module_user.parentcenter.Bean.MessageCount;
import com.evdanix.module_user.parentcenter.Bean.ProblemBean;
import com.evdanix.module_user.parentcenter.Bean.SongBean;
import com.evdanix.module_user.parentcenter.Bean.StudyDetailBean;
import com.evdanix.module_user.parentcenter.Bean.TeacherContactBean;
import com.evdanix.module_user.parentcenter.Bean.WithCancellationBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import io.reactivex.Observable;

import java.util.List;

/**
 * Paged lists take pageNo and pageSize as form fields. getCollection adds a type string, and
 * bindOrUnbindAccount sends a code, an int isBind flag and a type. Endpoints typed Result<Void>
 * carry nothing beyond the Result wrapper. The paths start with a slash, so Retrofit resolves them
 * from the host root of the base URL and drops any path the base URL has.
 */
public interface ParentApi {

    /**
     * 获取积累学习情况
     */
    @POST("/api/parents/studySituation")
    Observable<Result<StudyDetailBean>> getStudySituation();

    /**
     * 获取做错的题目
     */
    @FormUrlEncoded
    @POST("/api/parents/wrongs")
    Observable<Result<List<ProblemBean>>> getWrongs(@Field("pageNo") int pageNo, @Field("pageSize") int pageSize);

    /**
     * 获取收藏列表
     */
    @FormUrlEncoded
    @POST("/api/parents/collection")
    Observable<Result<List<CourseBean>>> getCollection(@Field("pageNo") int pageNo, @Field("pageSize") int pageSize, @Field("type") String type);

    /**
     * 绑定/解绑 孩子账号
     */
    @FormUrlEncoded
    @POST("/api/starkid/bindOrUnbindAccount")
    Observable<Result<Void>> bindOrUnbindAccount(@Field("code") String code, @Field("isBind") int isBind, @Field("type") String type);

    /**
     * 退出
     */
    @POST("/api/starkid/exit")
    Observable<Result<Void>> exit();

    /**
     * 获取我的歌曲列表
     */
    @FormUrlEncoded
    @POST("/api/parents/mySongs")
    Observable<Result<List<SongBean>>> getMySongs(@Field("pageNo") int pageNo, @Field("pageSize") int pageSize);

    /**
     * 检测注销状态
     */
    @POST("/api/starkid/isCancellation")
    Observable<Result<WithCancellationBean>> isCancellation();

    /**
     * 获取用户信息
     */
    @POST("/api/starkid_v2/getUserInfo")
    Observable<Result<UserInfo>> getUserInfo();

    /**
     * 未读消息数
     */
    @POST("/api/starkid/getUnreadMessagesCount")
    Observable<Result<MessageCount>> getUnreadMessagesCount();

    /**
     * 获取直属老师微信
     */
    @POST("/api/starkid/level/getTeacherWechat")
    Observable<Result<TeacherContactBean>> getTeacherWechat();

}
