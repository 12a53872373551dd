/*
 * Wraps two PlanetContentService requests: the child's place in one ball, and that ball's game
 * resources. Each result is handed to its callback as its data, or as null on a network error.
 */
package com.evdanix.module_phonics.entrance.checkpoint

import com.evdanix.module_library.db.entity.PhonicsResource
import com.evdanix.module_library.decouple.CoroutineRemoteModel
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.net.NetError
import com.evdanix.module_phonics.entrance.bean.PlanetContentBean
import com.evdanix.module_phonics.entrance.service.PlanetContentService
import io.reactivex.functions.Consumer

/**
 * One ball of a planet: where the child is in it and its game resources. Both callbacks get null
 * when the request failed.
 */
class PlanetContentModel : CoroutineRemoteModel<PlanetContentService>() {

    override fun getServiceClass(): Class<PlanetContentService> = PlanetContentService::class.java

    fun loadContent(level: Int, star: Int, plate: String, callback: (PlanetContentBean?) -> Unit) {
        // Shows the loading indicator while the content is fetched; the callback gets the result's
        // data itself, not the whole result.
        requestFactory.add(service.getPlanetContent(level, star, plate), Consumer<Result<PlanetContentBean>> { callback(it.data) })
                .setShowLoading(true)
                .subscribe(Consumer<NetError> { callback(null) })
    }

    fun loadResources(star: Int, plate: String, callback: (MutableList<PhonicsResource>?) -> Unit) {
        // Resources load with no loading indicator, unlike the content request, and are keyed by
        // star and plate without the level.
        requestFactory.add(service.getPlanetResource(star, plate), Consumer<Result<MutableList<PhonicsResource>>> { callback(it.data) })
                .setShowLoading(false)
                .subscribe(Consumer<NetError> { callback(null) })
    }
}
