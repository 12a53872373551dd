/*
 * Declares the Retrofit endpoints this module posts to. Each call returns an RxJava Observable
 * that wraps the server payload in Result, and the form-encoded methods send their arguments as
 * named form fields. The integer and string constants name study categories and progress kinds for
 * callers to pass into these requests.
 */
package com.evdanix.module_library.retrofit.service;

import com.evdanix.module_library.bean.ServiceParamsBean;
import com.evdanix.module_library.bean.ShareDetailBean;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.retrofit.Result;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import io.reactivex.Observable;

public interface CommonService {

  /**
   * Study-type codes 0 through 5. They are declared out of numeric order, but each value is
   * distinct, so callers can compare them with ==.
   */
  int STUDY_TYPE_DUB = 3;

  int STUDY_TYPE_WATCH_CARTOON = 0;

  int STUDY_TYPE_LISTEN_SONG = 1;

  int STUDY_TYPE_PRACTICE = 2;

  int STUDY_TYPE_OPEN_TREASURE = 4;

  int STUDY_TYPE_PARENT_COURSE = 5;

  /**
   * Progress kinds as strings. savePlayedTime takes its type as a String, while studyTimeRecord
   * takes an int type.
   */
  String VIDEO_OF_WATCH_CARTOON_STUDY_PROGRESS = "animation";

  String VIDEO_OF_LISTEN_SONG_STUDY_PROGRESS = "listenSong";

  String VIDEO_OF_PARENTS_CLASSROOM_STUDY_PROGRESS = "unitParentsClassroom";

  /**通用参数接口*/
  @POST("/api/starkid/common/getCommonParameter")
  Observable<Result<ServiceParamsBean>> getCommonParameter();

  /**
   * Like thirdlogin, this uses the starkid_v2 path, and it posts no form fields.
   */
  @POST("/api/starkid_v2/getUserInfo")
  Observable<Result<UserInfo>> getUserInfo();

  /**保存播放时长*/
  @FormUrlEncoded
  @POST("/api/starkid/level/savePlayTime")
  Observable<Result<Void>> savePlayedTime(@Field("type") String studyTypeCode,
      @Field("unitId") Integer unitId, @Field("objectId") Integer videoId,
      @Field("playTime") Integer playedTime, @Field("isExperienceClass") Integer isTry);


  /**获取分享的内容*/
  @FormUrlEncoded
  @POST("/api/starkid/common/getAppShare")
  Observable<Result<ShareDetailBean>> getAppShare(@Field("appShareType") String appShareType);

  /**绑定或解绑第三方账号*/
  @POST("/api/starkid/bindOrUnbindAccount")
  @FormUrlEncoded
  Observable<Result<Void>> bindOrUnbindAccount(@Field("code") String wxAuthCode,
      @Field("isBind") int isBind, @Field("type") String loginType);

  /**第三方授权登录*/
  @POST("/api/starkid_v2/thirdlogin")
  @FormUrlEncoded
  Observable<Result<String>> getThirdLoginUserInfo(@Field("code") String wxAuthCode, @Field("loginType") String loginType);


  /**
   * studyTime and unitId are boxed Integers, so Retrofit leaves out a null field, while the
   * primitive type field is always sent.
   */
  @POST("/api/starkid/level/studyTime")
  @FormUrlEncoded
  Observable<Result<Object>> studyTimeRecord(@Field("studyTime") Integer studyTime,@Field("unitId") Integer unitId,@Field("type") int type);
}
