/*
 * Moves an Observable's subscription work onto the IO scheduler and delivers each emission on a
 * newly created thread rather than the main thread.
 */
package com.evdanix.module_library.retrofit.rxjava

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.schedulers.Schedulers

class BackgroundTransformer<T> : ObservableTransformer<T,T>{
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread());
    }
}
