/*
 * Requests the episodes of one puppet-show series by id through the shared request factory; the
 * full Result goes to onLoaded and a network failure to onFailed as a NetError.
 */
package com.evdanix.module_maincourse.hand_puppets_show.presenter

import com.evdanix.module_library.decouple.RetrofitModel
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.net.NetError
import com.evdanix.module_maincourse.hand_puppets_show.api.HandPuppetsApi
import com.evdanix.module_maincourse.hand_puppets_show.bean.HandPuppetsShowMovieData
import io.reactivex.functions.Consumer

class HandPuppetsShowMovieModel : RetrofitModel<HandPuppetsApi>() {

    override fun createServiceClass(): Class<HandPuppetsApi> {
        return HandPuppetsApi::class.java
    }

    /**
     * The episodes of series SHOW_ID, each locked until the one before it was answered.
     */
    fun getMovieList(showId: Int, onLoaded: (Result<List<HandPuppetsShowMovieData>>) -> Unit, onFailed: (NetError) -> Unit) {
        // showId goes straight to getHandPuppetsVideoList; nothing here checks it or filters the
        // returned list.
        requestFactory.add(service.getHandPuppetsVideoList(showId), Consumer<Result<List<HandPuppetsShowMovieData>>> { onLoaded(it) })
                .subscribe(Consumer<NetError> { onFailed(it) })
    }
}
