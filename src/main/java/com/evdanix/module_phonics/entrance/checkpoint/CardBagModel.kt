package com.evdanix.module_phonics.entrance.checkpoint

import com.evdanix.module_library.decouple.RemoteModel
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.net.NetError
import com.evdanix.module_phonics.base.PhonicsApiService
import com.evdanix.module_phonics.entrance.bean.CardInfoListDto
import io.reactivex.functions.Consumer

/**
 * The card bag's model: the word cards collected in a level.
 */
class CardBagModel : RemoteModel<PhonicsApiService>() {

    override fun getServiceClass(): Class<PhonicsApiService> = PhonicsApiService::class.java

    /**
     * callback gets null when the request failed.
     */
    fun loadCardList(level: Int, callback: (List<CardInfoListDto>?) -> Unit) {
        requestFactory.add(service.getCardList(level), Consumer<Result<List<CardInfoListDto>>> { callback(it.data) })
                .setShowLoading(true)
                .subscribe(Consumer<NetError> { callback(null) })
    }
}
