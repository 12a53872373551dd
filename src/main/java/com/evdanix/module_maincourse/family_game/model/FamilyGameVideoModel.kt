/*
 * Fetches a video record by id and saves playback progress through FamilyGameVideoService. init
 * stores the context as the callback view only when it implements FamilyGameVideoIView, so init
 * must receive such a context before getVideo runs. getVideo reports the fetched data, or null on
 * a network error.
 */
package com.evdanix.module_maincourse.family_game.model

import android.content.Context
import com.evdanix.module_library.decouple.RetrofitModel
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.net.NetError
import com.evdanix.module_maincourse.family_game.bean.FamilyGameVideoBean
import com.evdanix.module_maincourse.family_game.service.FamilyGameVideoService
import com.evdanix.module_maincourse.family_game.view.video.FamilyGameVideoIView
import io.reactivex.functions.Consumer

class FamilyGameVideoModel : RetrofitModel<FamilyGameVideoService>() {
    /**
     * Stays uninitialized if init got a context of another type, and any access by getVideo would
     * then throw.
     */
    private lateinit var view: FamilyGameVideoIView

    override fun init(context: Context?) {
        super.init(context)
        if (context is FamilyGameVideoIView) {
            view = context
        }
    }

    override fun createServiceClass(): Class<FamilyGameVideoService> {
        return FamilyGameVideoService::class.java
    }

    fun getVideo(id: Int) {
        requestFactory.add(service.getVideo(id), Consumer<Result<FamilyGameVideoBean>> { result ->
            view.initVideo(result.data)
        }).subscribe(Consumer<NetError> {
            view.initVideo(null)
        })
    }

    /**
     * Fire-and-forget: the success consumer is empty and no error handler is passed.
     */
    fun saveVideoProgress(id: Int, progress: Int) {
        requestFactory.add(service.saveVideoProgress(id, progress), Consumer { }).subscribe()
    }
}
