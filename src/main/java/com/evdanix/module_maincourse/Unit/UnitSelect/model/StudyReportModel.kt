/*
 * Fetches the study report's share details through CommonService and hands them to a callback,
 * giving the result's data on success and null on a network error.
 */
package com.evdanix.module_maincourse.Unit.UnitSelect.model

import com.evdanix.module_library.bean.ShareDetailBean
import com.evdanix.module_library.decouple.RemoteModel
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.net.NetError
import com.evdanix.module_library.retrofit.service.CommonService

import io.reactivex.functions.Consumer

class StudyReportModel: RemoteModel<CommonService>() {

    override fun getServiceClass(): Class<CommonService> = CommonService::class.java

    /**
     * 获取分享数据, 失败时回调null
     */
    fun getStudyReportShareDetail(callback: (ShareDetailBean?) -> Unit) {
        // The callback always runs on success; a result without data reports null.
        requestFactory.add(service.getAppShare("22"), Consumer<Result<ShareDetailBean>> {
            callback.invoke(it.data)
        }).subscribe(Consumer<NetError> {
            // A NetError also yields null, so a caller sees the same null for a failed request as
            // for a result that carries no data.
            callback.invoke(null)
        })
    }

}
