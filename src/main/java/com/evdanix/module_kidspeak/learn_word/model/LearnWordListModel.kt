package com.evdanix.module_kidspeak.learn_word.model

import com.evdanix.module_kidspeak.learn_word.api.WordVideoApi
import com.evdanix.module_kidspeak.learn_word.bean.LearnWordItem
import com.evdanix.module_kidspeak.learn_word.bean.LearnWordVideoInfo
import com.evdanix.module_library.decouple.RemoteModel
import com.evdanix.module_library.retrofit.Result
import io.reactivex.functions.Consumer

/**
 * The word cartoons' model: the list, one cartoon to watch, and the share that unlocks one.
 */
class LearnWordListModel : RemoteModel<WordVideoApi>() {

    override fun getServiceClass(): Class<WordVideoApi> = WordVideoApi::class.java

    /**
     * callback gets the server's answer; nothing is reported when the request failed.
     */
    fun loadData(callback: (Result<List<LearnWordItem>>?) -> Unit) {
        requestFactory.add(service.videoList, Consumer<Result<List<LearnWordItem>>> { callback(it) }).subscribe()
    }

    fun getFreeAnimation(unitId: Int, callback: (LearnWordVideoInfo) -> Unit) {
        requestFactory.add(service.getFreeAnimation(unitId), Consumer<Result<LearnWordVideoInfo>> { callback(it.data) })
                .setShowLoading(true).subscribe()
    }

    /**
     * Share-to-unlock: the shared cartoon opens; the list shows it when it reloads on return.
     */
    fun requestAnimation(animationId: String) {
        requestFactory.add(service.clearVideo(animationId), Consumer<Result<Any>> { }).setShowLoading(false).subscribe()
    }
}
