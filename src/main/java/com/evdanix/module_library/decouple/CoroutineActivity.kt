package com.evdanix.module_library.decouple

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * An [APresenter] that is also a coroutine scope on the main thread. The page's scope and, when the
 * model is a [CoroutineRemoteModel], the model's scope are cancelled when the page is destroyed.
 */
abstract class CoroutineActivity<M : ModelLifecycle> : APresenter<M>(), CoroutineScope by MainScope() {

    override fun onDestroy() {
        // APresenter.onDestroy drops the model, so its scope is cancelled first.
        (model as? CoroutineScope)?.cancel()
        cancel()
        super.onDestroy()
    }
}
