/*
 * RxJava helpers for a view's work: subscribe on io and deliver on the main thread, bind disposal
 * to a lifecycle event with AutoDispose, and combine both. delayTask builds on that combination to
 * run a callback after a delay in milliseconds. Binding to a lifecycle means later emissions are
 * dropped once the owner reaches the chosen event.
 */
package com.evdanix.module_library.utils.extensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 把Observable切换到子线程生产，事后再运行于主线程
 */
fun <T> Observable<T>.switchIoMain(): Observable<T> =
    this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

/**
 * 自动Dispose(默认生命周期为OnDestroy)
 * @param [context] 当前的上下文，可以是Activity，或是Fragment
 * @param [event] 生命周期在哪里触发时自动Dispose，默认为OnDestroy
 */
fun <T> Observable<T>.autoDispose(context: LifecycleOwner, event: Lifecycle.Event = Lifecycle.Event.ON_DESTROY) =
    this.`as`(AutoDispose.autoDisposable<T>(AndroidLifecycleScopeProvider.from(context, event)))

/**
 * 上述方法的结合体
 */
fun <T> Observable<T>.switchIoAndAutoDispose(context: LifecycleOwner) =
    this.switchIoMain().autoDispose(context)

/**
 * 延迟处理
 * @param [context] 当前的上下文，可以是Activity，或是Fragment
 * @param [delayTime] 延迟多少毫秒后执行任务
 * @param [task] 要执行的任务
 * @return [Disposable] 可以用该dispose取消任务
 */
fun <T> Observable<T>.delayTask(context: LifecycleOwner, delayTime: Long, task: () -> Unit): Disposable =
    this.delay(delayTime, TimeUnit.MILLISECONDS)
        .switchIoAndAutoDispose(context)
        .subscribe(Consumer<Any?> {
            // delay waits on RxJava's computation scheduler, and then observeOn runs the task on
            // the main thread. The task runs once for each upstream item, and not at all if
            // ON_DESTROY comes first.
            task()
        })
