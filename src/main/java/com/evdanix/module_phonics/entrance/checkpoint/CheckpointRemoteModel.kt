/*
 * Requests the checkpoint number from the galaxy service and passes it to a callback, with the
 * loading indicator turned off. A success consumer forwards the response data, and an error
 * consumer reports -1, so the caller gets an Int either way.
 */
package com.evdanix.module_phonics.entrance.checkpoint

import com.evdanix.module_library.decouple.RetrofitModel
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.net.NetError
import com.evdanix.module_phonics.entrance.service.GalaxyListService
import io.reactivex.functions.Consumer

class CheckpointRemoteModel: RetrofitModel<GalaxyListService>() {

    override fun createServiceClass(): Class<GalaxyListService> {
       return GalaxyListService::class.java
    }

    fun getCheckpoint(callback: (checkpoint: Int) -> Unit){
        // The success consumer is paired with the request here, while the error consumer goes to
        // subscribe; both wrap the same callback.
        requestFactory.add(service.getGalaxy(), CheckpointSuccessConsumer(callback))
                .setShowLoading(false)
                .subscribe(CheckpointErrorConsumer(callback))
    }

    private class CheckpointSuccessConsumer(val callback: (checkpoint: Int) -> Unit): Consumer<Result<Int>>{

        override fun accept(t: Result<Int>) {
            onResult(t)
        }

        private fun onResult(result: Result<Int>){
            // The data is forwarded as is, with no check of other Result fields.
            val checkpoint = result.data
            callback(checkpoint)
        }
    }

    // A failed request is reported as checkpoint -1
    private class CheckpointErrorConsumer(val callback: (checkpoint: Int) -> Unit): Consumer<NetError>{

        override fun accept(t: NetError) {
            onError(t)
        }

        private fun onError(e: NetError){
           // The NetError details are dropped.
           callback(-1)
        }
    }
}
