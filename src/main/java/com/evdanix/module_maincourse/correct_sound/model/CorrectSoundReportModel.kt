/*
 * Wraps remote calls for the correction report screen: it resolves a relative path to a resource
 * URL and fetches share details. Each request is queued on requestFactory with a loading
 * indicator. Its result reaches the caller through a Kotlin callback, and null is passed when a
 * NetError arrives.
 */
package com.evdanix.module_maincourse.correct_sound.model

import android.content.Context
import com.evdanix.module_library.bean.ShareDetailBean
import com.evdanix.module_library.decouple.RemoteModel
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.net.NetError
import com.evdanix.module_library.retrofit.service.CommonService
import com.evdanix.module_maincourse.correct_sound.service.CorrectSoundReportService
import io.reactivex.functions.Consumer

class CorrectSoundReportModel : RemoteModel<CorrectSoundReportService>() {


    // 公共模块（分享）
    private lateinit var mCommonService: CommonService
    /**
     * mCommonService is lateinit and only assigned here, so calling getShareInfo before init
     * throws UninitializedPropertyAccessException.
     */
    override fun init(ctx: Context?) {
        super.init(ctx)
        mCommonService = requestFactory.create(CommonService::class.java)
    }

    override fun getServiceClass(): Class<CorrectSoundReportService> {
        return CorrectSoundReportService::class.java
    }

    // ===========================通用==========================

    /**
     * 获取资源地址
     */
    fun getResourceUrl(relativePath: String, callback: (String?) -> Unit) {
        // A null passed to callback is ambiguous: it comes from the error consumer and also from a
        // success whose result.data is null.
        requestFactory.add<Result<String>>(service.getResourceUrl(relativePath), Consumer<Result<String>> { result ->
            callback(result.data)
        }).setShowLoading(true).subscribe(Consumer<NetError> {
            callback(null)
        })
    }

    // ============公共资源（分享）=============
    /**
     * 获取分享信息
     */
    fun getShareInfo(callback: (ShareDetailBean?) -> Unit) {
        requestFactory.add<Result<ShareDetailBean>>(mCommonService.getAppShare("21"), Consumer<Result<ShareDetailBean>> {
            callback(it.data)
        }).setShowLoading(true).subscribe(Consumer<NetError> {
            callback(null)
        })
    }
}
