/*
 * Runs an Observable's upstream work on the IO scheduler and hands each emission to the Android
 * main thread.
 */
package com.evdanix.module_library.retrofit.rxjava

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SchedulerTransformer<T>:ObservableTransformer<T,T> {
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        // subscribeOn sets where the source subscribes and does its work, while observeOn only
        // moves the downstream delivery, so UI code can consume the results directly.
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
