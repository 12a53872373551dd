package com.evdanix.module_phonics.picture_park.model

import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.net.NetError
import com.evdanix.module_phonics.base.PhonicsBaseModel
import com.evdanix.module_phonics.entrance.bean.CardInfoListDto
import io.reactivex.functions.Consumer

/**
 * The picture park spell: the cards already in the child's card bag, and a card read now put in it.
 */
class PictureParkSpellModel : PhonicsBaseModel() {

    /** success gets the ids of the cards collected in LEVEL. */
    fun loadCollectedIds(level: Int, success: (ArrayList<Int>) -> Unit) {
        rxManager.add(apiService.getCardList(level), Consumer<Result<List<CardInfoListDto>>> {
            success(ArrayList(it.data.orEmpty().map { card -> card.id }))
        }).setShowLoading(false).subscribe(Consumer<NetError> { })
    }

    fun saveCollectedId(cardId: Int) {
        rxManager.add(apiService.cardInfo(cardId.toString()), Consumer<Result<Any>> { })
                .setShowLoading(false).subscribe(Consumer<NetError> { })
    }
}
