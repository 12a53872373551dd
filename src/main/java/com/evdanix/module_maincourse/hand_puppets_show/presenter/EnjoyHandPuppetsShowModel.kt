/*
 * Requests a hand puppet show video by id and saves playback progress through a Retrofit service,
 * passing fetched video data to a HandPuppetsVideoCallback. init must run before getVideo, because
 * mView is a lateinit field assigned only there.
 */
package com.evdanix.module_maincourse.hand_puppets_show.presenter

import android.content.Context

import com.evdanix.module_library.decouple.RetrofitModel
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.net.NetError
import com.evdanix.module_maincourse.hand_puppets_show.api.EnjoyHandPuppetsShowService
import com.evdanix.module_maincourse.hand_puppets_show.bean.HandPuppetsVideoBean
import com.evdanix.module_maincourse.hand_puppets_show.ui.contract.HandPuppetsVideoCallback

import io.reactivex.functions.Consumer

class EnjoyHandPuppetsShowModel : RetrofitModel<EnjoyHandPuppetsShowService>() {
    private lateinit var mView: HandPuppetsVideoCallback
    override fun init(context: Context?) {
        super.init(context)
        // Only a context implementing HandPuppetsVideoCallback is kept; otherwise mView stays
        // unset and getVideo's callbacks would throw on access.
        if (context is HandPuppetsVideoCallback) {
            mView = context
        }


    }

    override fun createServiceClass(): Class<EnjoyHandPuppetsShowService> {
        return EnjoyHandPuppetsShowService::class.java
    }

    fun getVideo(id: Int) {
        // Success passes it.data, which may be null, to initVideo; a NetError passes null, so the
        // view handles both outcomes in one method.
        requestFactory.add(service.getVideo(id), Consumer<Result<HandPuppetsVideoBean>> {
            mView.initVideo(it.data)
        }).subscribe(
            Consumer<NetError> {
                mView.initVideo(null)
            }
        )
    }

    fun saveVideoProgress(id: Int, progress: Int, isAnswer: Int) {
        // No error consumer is subscribed, so failures are not reported to the view.
        requestFactory.add(service.saveVideoProgress(id, progress, isAnswer), ResultIgnoringConsumer).subscribe()
    }

    // The result of saving the progress is not used.
    private object ResultIgnoringConsumer : Consumer<Result<HandPuppetsVideoBean>> {
        override fun accept(t: Result<HandPuppetsVideoBean>) = handleResult(t)
        private fun handleResult(result: Result<HandPuppetsVideoBean>) {
        }
    }

}
