/*
 * Sends a string of card ids to the phonics API's cardInfo call through rxManager, with no loading
 * indicator, and calls success once a result is consumed.
 */
package com.evdanix.module_phonics.have_a_exam_level2.card

import com.evdanix.module_phonics.base.PhonicsApiService
import com.evdanix.module_phonics.base.PhonicsBaseModel
import io.reactivex.functions.Consumer

class CardInfoModel : PhonicsBaseModel() {

    /**
     * 提交卡片数据
     */
    fun postCardInfo(cardIds: String,
                     success: () -> Unit = {}) {
        // apiService must really be a PhonicsApiService, or this cast fails.
        rxManager
            .add((apiService as PhonicsApiService).cardInfo(cardIds), Consumer { success() })
            .setShowLoading(false)
            .subscribe()
    }

}
