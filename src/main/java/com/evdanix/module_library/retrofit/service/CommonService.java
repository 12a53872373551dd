package com.evdanix.module_library.retrofit.service;

import com.evdanix.module_library.bean.ServiceParamsBean;
import com.evdanix.module_library.bean.ShareDetailBean;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.retrofit.Result;

import d.b.c_2;
import d.b.e;
import d.b.o;

import io.a.m;

/**
 * Study type codes 0 to 5; each value must stay unique, so a new type needs an unused number.
 */
public interface CommonService {

  int STUDY_TYPE_DUB = 3;

  int STUDY_TYPE_WATCH_CARTOON = 0;

  int STUDY_TYPE_LISTEN_SONG = 1;

  int STUDY_TYPE_PRACTICE = 2;

  int STUDY_TYPE_OPEN_TREASURE = 4;

  int STUDY_TYPE_PARENT_COURSE = 5;

  /**
   * Progress kind keys are plain strings; changing a value changes the key itself, not just the
   * constant.
   */
  String VIDEO_OF_WATCH_CARTOON_STUDY_PROGRESS = "animation";

  String VIDEO_OF_LISTEN_SONG_STUDY_PROGRESS = "listenSong";

  String VIDEO_OF_PARENTS_CLASSROOM_STUDY_PROGRESS = "unitParentsClassroom";

  /**通用参数接口*/
  @o(a = "/api/starkid/common/getCommonParameter")
  m<Result<ServiceParamsBean>> getCommonParameter();

  @o(a = "/api/starkid_v2/getUserInfo")
  m<Result<UserInfo>> getUserInfo();

  /**保存播放时长*/
  @e
  @o(a = "/api/starkid/level/savePlayTime")
  m<Result<Void>> savePlayedTime(@c_2(a = "type") String studyTypeCode,
      @c_2(a = "unitId") Integer unitId, @c_2(a = "objectId") Integer videoId,
      @c_2(a = "playTime") Integer playedTime, @c_2(a = "isExperienceClass") Integer isTry);


  /**获取分享的内容*/
  @e
  @o(a = "/api/starkid/common/getAppShare")
  m<Result<ShareDetailBean>> getAppShare(@c_2(a = "appShareType") String appShareType);

  /**绑定或解绑第三方账号*/
  @o(a = "/api/starkid/bindOrUnbindAccount")
  @e
  m<Result<Void>> bindOrUnbindAccount(@c_2(a = "code") String wxAuthCode,
      @c_2(a = "isBind") int isBind, @c_2(a = "type") String loginType);

  /**第三方授权登录*/
  @o(a = "/api/starkid_v2/thirdlogin")
  @e
  m<Result<String>> getThirdLoginUserInfo(@c_2(a = "code") String wxAuthCode, @c_2(a = "loginType") String loginType);


  @o(a = "/api/starkid/level/studyTime")
  @e
  m<Result<Object>> studyTimeRecord(@c_2(a = "studyTime") Integer studyTime,@c_2(a = "unitId") Integer unitId,@c_2(a = "type") int type);
}
