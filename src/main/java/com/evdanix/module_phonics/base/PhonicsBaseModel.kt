package com.evdanix.module_phonics.base

import com.evdanix.module_library.decouple.RemoteModel
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.net.NetError
import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory
import io.reactivex.functions.Consumer

/**
 * The model of the phonics game screens: PhonicsApiService through the page's request factory.
 */
open class PhonicsBaseModel : RemoteModel<PhonicsApiService>() {

    val rxManager: RxRequestFactory get() = requestFactory

    val apiService: PhonicsApiService get() = service

    override fun getServiceClass(): Class<PhonicsApiService> = PhonicsApiService::class.java

    /**
     * Sends a finished game's result; callback tells whether the server took it.
     */
    fun submitStudyInfo(unitId: Int, studyTime: Int, openMouthCount: Int, starCount: Int, mark: Int,
                        writeInterruptCount: Int, voiceString: String, callback: (Boolean) -> Unit) {
        requestFactory.add(service.submitStudyInfo(unitId, studyTime, openMouthCount, starCount, mark,
                writeInterruptCount, voiceString), Consumer<Result<Int>> { callback(true) })
                .setShowLoading(false)
                .subscribe(Consumer<NetError> { callback(false) })
    }
}
