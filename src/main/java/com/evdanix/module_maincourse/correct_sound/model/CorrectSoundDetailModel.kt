/*
 * Wraps CorrectSoundDetailService calls for a correction lesson: fetching its details, fetching
 * temporary storage credentials, and submitting its data. Each method registers a service call
 * with requestFactory along with a success Consumer, turns off the loading indicator, and
 * subscribes with a failure Consumer. Results reach the caller only through the given lambdas.
 */
package com.evdanix.module_maincourse.correct_sound.model

import com.evdanix.module_library.bean.COSCredentialBean
import com.evdanix.module_library.decouple.RetrofitModel
import com.evdanix.module_maincourse.correct_sound.bean.CorrectSoundDetailBean
import com.evdanix.module_maincourse.correct_sound.service.CorrectSoundDetailService
import io.reactivex.functions.Consumer
import okhttp3.RequestBody

/**
 * 管理[CorrectSoundDetailService]对象
 **/
class CorrectSoundDetailModel : RetrofitModel<CorrectSoundDetailService>() {

    override fun createServiceClass(): Class<CorrectSoundDetailService> = CorrectSoundDetailService::class.java

    /**
     * 获取纠音课详情
     * @param correctionClassId 纠音课id
     * @param callback 请求结果回调，请求失败时传入null
     */
    fun getCorrectionClass(correctionClassId: Int, isExperienceCourse:Boolean, callback: (CorrectSoundDetailBean?) -> Unit) {
        // The experience flag is sent as 1 or 0. On success the callback gets the response's data
        // field; on failure it gets null, so callers must treat null as an error.
        requestFactory.add(
                service.getCorrectionClass(correctionClassId, if (isExperienceCourse)1 else 0), Consumer { t ->
            callback(t.data)
        }
        ).setShowLoading(false).subscribe(Consumer { callback(null) })
    }

    /**
     * 获取纠音课临时秘钥
     * @param correctionClassId 纠音课id
     * @param success 网络请求成功时候的回调
     * @param error 错误回调
     */
    fun getCOSCredentials(correctionClassId: Int, success: COSCredentialBean.() -> Unit, error: () -> Unit) {
        // success runs with the response's data as its receiver. The no-network dialog is also
        // off, and error gets no details.
        requestFactory.add(
                service.getCOSCredentials(correctionClassId), Consumer { t -> success(t.data) }
        ).setShowLoading(false)
                .setShowNoNetDialog(false)
                .subscribe(Consumer { error() })
    }


    /**
     * 提交纠音课数据
     * @param route 请求体
     * @param success 网络请求成功时的回调
     * @param error 错误回调
     */
    fun saveCorrectionClass(route: RequestBody, success: () -> Unit, error: () -> Unit) {
        // The response body is ignored; success only signals completion.
        requestFactory.add(
                service.saveCorrectionClass(route), Consumer { success() }
        ).setShowLoading(false)
                .setShowNoNetDialog(false)
                .subscribe(Consumer { error() })
    }

}
