/*
 * Singleton bus like the others, except that each subscription is disposed at ON_PAUSE rather than
 * ON_DESTROY. A screen therefore stops receiving events once it pauses and must subscribe again to
 * hear later posts. Events fan out through a serialized PublishSubject and are delivered on the
 * main thread.
 */
package com.evdanix.module_library.i;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

/**
 * 使用rxBus 进程内事件传递 ON_PAUSE
 */

public class PauseEventBus {

    private static volatile PauseEventBus instance;

    public static PauseEventBus getInstance() {
        if (instance == null) {
            synchronized (PauseEventBus.class) {
                if (instance == null) {
                    PauseEventBus created = new PauseEventBus();
                    created.subject = io.reactivex.subjects.PublishSubject.create().toSerialized();
                    instance = created;
                }
            }
        }
        return instance;
    }

    private io.reactivex.subjects.Subject<Object> subject;

    public void post(Object o) {
        subject.onNext(o);
    }

    public void subscribe(Context context, io.reactivex.functions.Consumer<Object> consumer) {
        // AutoDispose ends the subscription at the owner's ON_PAUSE, and events posted while
        // paused are not queued for later.
        subject.ofType(Object.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from((LifecycleOwner) context,
                        androidx.lifecycle.Lifecycle.Event.ON_PAUSE)))
                .subscribe(consumer);
    }

}
