/*
 * An Observable that emits one empty string and completes during subscribe. ScalarCallable lets
 * operators read that value through call() without subscribing.
 */
package com.evdanix.module_library.utils.extensions

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.internal.fuseable.ScalarCallable
import io.reactivex.internal.operators.observable.ObservableScalarXMap

/**
 * 只发射一个空字符串的Observable
 */
class ObservableNone : Observable<String>(), ScalarCallable<String> {
    override fun call(): String {
        return ""
    }

    override fun subscribeActual(s: Observer<in String>) {
        val sd = ObservableScalarXMap.ScalarDisposable(s, "")
        // onSubscribe comes before run, so the observer holds the disposable before the value and
        // completion arrive.
        s.onSubscribe(sd)
        sd.run()
    }

}
