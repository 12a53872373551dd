package com.evdanix.module_kidspeak.familySpeakList.model

import com.evdanix.module_kidspeak.familySpeakList.api.OralListApi
import com.evdanix.module_kidspeak.net.Bean.OralBean
import com.evdanix.module_library.decouple.DataLoader
import com.evdanix.module_library.decouple.RemoteModel
import com.evdanix.module_library.retrofit.Result
import io.reactivex.functions.Consumer

/**
 * The family-speaking list's model: the dialogues, and the share that unlocks one.
 */
class KsListModel : RemoteModel<OralListApi>() {

    override fun getServiceClass(): Class<OralListApi> = OralListApi::class.java

    /**
     * loader gets the whole Result; nothing is reported when the request failed.
     */
    fun getOralList(loader: DataLoader<Result<List<OralBean>>>) {
        requestFactory.add(service.oralList, Consumer<Result<List<OralBean>>> { loader.loadData(it) }).subscribe()
    }

    /**
     * Share-to-unlock: loader is told once the server opened the dialogue.
     */
    fun shareOral(oralId: String, loader: DataLoader<Result<Any>>) {
        requestFactory.add(service.clearOral(oralId), Consumer<Result<Any>> { loader.loadData(it) }).setShowLoading(false).subscribe()
    }
}
