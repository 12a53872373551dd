/*
 * Declares the Retrofit POST, sent without a body, that answers with the devices the account is
 * logged in on.
 */
package com.evdanix.module_user.parentcenter.eyeprotect;

import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_user.parentcenter.Bean.DeviceInfo;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.POST;

public interface OnlineDeviceService {

    /**
     * 当前账号的在线设备
     */
    @POST("/api/starkid/getOnlineDevices")
    Observable<Result<List<DeviceInfo>>> getOnlineDevices();
}
