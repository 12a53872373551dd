package com.evdanix.module_library.eyeProtectionMode

import com.evdanix.module_library.eyeProtectionMode.bean.EyeProtectionSong
import com.evdanix.module_library.retrofit.Result
import io.reactivex.Observable
import retrofit2.http.POST

interface EyeProtectionModeService {

    /** The relaxing songs of the rest screen, with their lyric files. */
    @POST("/api/starkid/eyeProtection/getSongs")
    fun getSongs(): Observable<Result<ArrayList<EyeProtectionSong>>>
}
