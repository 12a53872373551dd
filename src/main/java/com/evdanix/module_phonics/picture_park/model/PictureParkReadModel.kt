package com.evdanix.module_phonics.picture_park.model

import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.net.NetError
import com.evdanix.module_phonics.base.PhonicsBaseModel
import com.evdanix.module_phonics.bean.UserVoice
import io.reactivex.functions.Consumer

/**
 * The picture book read: the recordings the child uploaded for a picture book.
 */
class PictureParkReadModel : PhonicsBaseModel() {

    /**
     * success gets the recordings of unitId; fail runs when there are none or the request failed.
     */
    fun fetchUserVoices(unitId: Int, showLoading: Boolean, success: (List<UserVoice>) -> Unit, fail: () -> Unit) {
        rxManager.add(apiService.getUserVoices(unitId), Consumer<Result<List<UserVoice>>> {
            if (it.data.isNullOrEmpty()) fail() else success(it.data)
        }).setShowLoading(showLoading)
                .subscribe(Consumer<NetError> { fail() })
    }
}
