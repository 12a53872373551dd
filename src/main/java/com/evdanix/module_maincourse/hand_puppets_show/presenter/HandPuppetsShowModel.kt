/*
 * Requests the list of puppet-show series through the shared request factory and reports the
 * outcome through two callbacks, one given the whole Result, the other the network error.
 */
package com.evdanix.module_maincourse.hand_puppets_show.presenter

import com.evdanix.module_library.decouple.RetrofitModel
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.net.NetError
import com.evdanix.module_maincourse.hand_puppets_show.api.HandPuppetsApi
import com.evdanix.module_maincourse.hand_puppets_show.bean.HandPuppetsShowData
import io.reactivex.functions.Consumer

class HandPuppetsShowModel : RetrofitModel<HandPuppetsApi>() {

    override fun createServiceClass(): Class<HandPuppetsApi> {
        return HandPuppetsApi::class.java
    }

    /**
     * The puppet-show series with their lock states.
     */
    fun getHandPuppetsShowList(onLoaded: (Result<List<HandPuppetsShowData>>) -> Unit, onFailed: (NetError) -> Unit) {
        // The Result is passed on without unwrapping, so the caller checks its status and data
        // itself.
        requestFactory.add(service.handPuppetsSeries, Consumer<Result<List<HandPuppetsShowData>>> { onLoaded(it) })
                .subscribe(Consumer<NetError> { onFailed(it) })
    }
}
