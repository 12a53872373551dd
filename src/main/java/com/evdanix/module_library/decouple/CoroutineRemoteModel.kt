package com.evdanix.module_library.decouple

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * A [RemoteModel] that can launch coroutines; [CoroutineActivity] cancels them with the page.
 */
abstract class CoroutineRemoteModel<S> : RemoteModel<S>(), CoroutineScope by MainScope()
