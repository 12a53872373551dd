/*
 * Fetches the game list for a given level through FamilyGameService and passes each response to a
 * caller-supplied DataLoader. The request is queued on requestFactory with the loading indicator
 * switched on, then subscribed.
 */
package com.evdanix.module_maincourse.family_game.model

import android.content.Context
import com.evdanix.module_library.decouple.DataLoader
import com.evdanix.module_library.decouple.RetrofitModel
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_maincourse.family_game.bean.FamilyGameList
import com.evdanix.module_maincourse.family_game.service.FamilyGameService
import io.reactivex.functions.Consumer

class FamilyGameModel : RetrofitModel<FamilyGameService>() {
    override fun init(context: Context?) {
        super.init(context)
    }

    override fun createServiceClass(): Class<FamilyGameService> {
        return FamilyGameService::class.java
    }

    /**
     * The Result object goes to updateView unchanged, and no success check happens here, so the
     * loader has to inspect it.
     */
    fun loadFamilyGames(level: Int, updateView: DataLoader<Result<FamilyGameList>>) {
        val m = service.getFamilyGames(level)
        requestFactory.add(m, Consumer { t ->
            updateView.loadData(t)
        }).setShowLoading(true).subscribe()
    }

}
