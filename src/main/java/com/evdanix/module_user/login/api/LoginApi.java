/*
 * Declares Retrofit POST endpoints for requesting SMS codes, registering, logging in by password,
 * code or external ticket, fetching user info, binding and verifying phone numbers, updating baby
 * details and the password, uploading images and cancelling the account. Each method parses the
 * response body into a Result wrapper and returns it as an RxJava Observable, so the request runs
 * when a caller subscribes. Most methods send form-encoded fields. uploadImage sends a multipart
 * body, and fetchUserInfo sends no parameters.
 */
package com.evdanix.module_user.login.api;

import com.evdanix.module_library.bean.ImageUpLoadResult;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.retrofit.Result;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface LoginApi {

    /**
     * Several methods send the same integer compatible field next to the mobile number, and its
     * value comes entirely from the caller. Result<Void> carries no typed payload, so callers can
     * only inspect the wrapper itself.
     */
    @POST("/api/starkid/common/getValidateCode")
    @FormUrlEncoded
    Observable<Result<Void>> fetchValidateCode(@Field("mobile") String phoneNumber, @Field("compatible") int compatible);

    /**
     * 用户注册
     * @param phoneNumber 手机号
     * @param msgCode 验证码
     */
    @POST("/api/starkid_v2/register")
    @FormUrlEncoded
    Observable<Result<String>> register(@Field("mobile") String phoneNumber,
                               @Field("msgCode") String msgCode, @Field("compatible") int compatible);
    /**
     * 登录
     */
    @POST("/api/starkid_v2/duiaLogin")
    @FormUrlEncoded
    Observable<Result<String>> duiaLogin(@Field("value") String ticket);
    /**
     * 登录
     * @param phone  手机号
     * @param password 密码
     */
    @POST("/api/starkid_v2/login")
    @FormUrlEncoded
    Observable<Result<String>> login(@Field("mobile") String phone,
                            @Field("password") String password, @Field("compatible") int compatible);
    /**
     * 使用验证码登录
     * @param msgCode 验证码
     * @param mobile 手机号
     */
    @POST("/api/starkid_v2/codeLogin")
    @FormUrlEncoded
    Observable<Result<String>> codeLogin(@Field("msgCode") String msgCode,
                                @Field("mobile") String mobile, @Field("compatible") int compatible);

    /**
     * 获取用户详细信息
     */
    @POST("/api/starkid_v2/getUserInfo")
    Observable<Result<UserInfo>> fetchUserInfo();

    /**
     * 绑定手机号
     * @param phoneNumber 手机号
     * @param msgCode 验证码
     */
    @POST("/api/starkid/bindMobile")
    @FormUrlEncoded
    Observable<Result<Void>> bindMobile(@Field("mobile") String phoneNumber,
                               @Field("msgCode") String msgCode, @Field("compatible") int compatible);

    /**
     * Takes the same mobile, msgCode and compatible fields as bindMobile but uses a separate
     * starkid_v2 path, and its payload is a String rather than Void.
     */
    @POST("/api/starkid_v2/bindMobileByTrd")
    @FormUrlEncoded
    Observable<Result<String>> bindMobileByThirdParty(@Field("mobile") String mobile,
                                             @Field("msgCode") String msgCode, @Field("compatible") int compatible);

    /**
     * 验证手机号
     * @param phoneNumber 手机号
     * @param msgCode 验证码
     */
    @POST("/api/starkid/verifyMobile")
    @FormUrlEncoded
    Observable<Result<Integer>> verifyMobile(@Field("mobile") String phoneNumber,
                                    @Field("msgCode") String msgCode, @Field("compatible") int compatible);

    /**
     * 更新baby信息
     * @param babyName baby姓名
     * @param birthInterval 生日
     * @param babySex 性别
     * @param stage 阶段
     */
    @POST("/api/starkid/updateBaby")
    @FormUrlEncoded
    Observable<Result<Void>> updateBabyInfo(@Field("babyName") String babyName,
                                   @Field("babyBirthday") String birthInterval,
                                   @Field("babySex") String babySex,
                                   @Field("babyId") Integer babyId,
                                   @Field("junior") String stage);

    /**
     * 更新密码
     * @param userId id
     * @param password 密码
     * @param msgCode 验证码
     */
    @POST("/api/starkid/updatePassword")
    @FormUrlEncoded
    Observable<Result<Void>> updatePassword(@Field("userId") String userId,
                                   @Field("password") String password,
                                   @Field("msgCode") String msgCode);

    /**
     * 更新baby头像
     * @param url 头像url
     */
    @POST("/api/starkid/updateBaby")
    @FormUrlEncoded
    Observable<Result<Void>> updateBabyImage(@Field("babyImg") String url);

    /**
     * 上传图片
     * @param multipartBody imageBody
     */
    @Multipart
    @POST("/api/starkid/common/uploadImg")
    Observable<Result<ImageUpLoadResult>> uploadImage(@Part MultipartBody.Part multipartBody,
                                             @Query("type") String type);

    /**
     * 验证手机号，是否允许注销
     * @param mobile 手机号
     * @param msgCode 验证码
     */
    @POST("/api/starkid/verifyMobileByCancellation")
    @FormUrlEncoded
    Observable<Result<String>> verifyMobileForCancellation(@Field("mobile") String mobile,
                                                  @Field("msgCode") String msgCode, @Field("compatible") int compatible);

    /**
     * 注销账号
     */
    @POST("/api/starkid/cancellation")
    @FormUrlEncoded
    Observable<Result<Void>> cancelAccount(@Field("code") String code);

}
