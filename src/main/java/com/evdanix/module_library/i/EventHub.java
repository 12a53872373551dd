/*
 * Holds one lazily created, process-wide hub whose serialized PublishSubject carries arbitrary
 * objects from post to every current subscriber. subscribe observes on the main thread and ties
 * disposal to the LifecycleOwner's ON_DESTROY, so listeners registered in an activity or fragment
 * stop on their own.
 */
package com.evdanix.module_library.i;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

/**
 * 使用rxBus 进程内事件传递
 */

public class EventHub {

    private static volatile EventHub instance;

    public static EventHub getInstance() {
        if (instance == null) {
            synchronized (EventHub.class) {
                if (instance == null) {
                    EventHub created = new EventHub();
                    // toSerialized orders concurrent onNext calls so that subscribers never
                    // receive two at once.
                    created.subject = io.reactivex.subjects.PublishSubject.create().toSerialized();
                    instance = created;
                }
            }
        }
        return instance;
    }

    private io.reactivex.subjects.Subject<Object> subject;

    /**
     * Only subscribers registered at this moment receive o, because a PublishSubject keeps no
     * history.
     */
    public void post(Object o) {
        subject.onNext(o);
    }

    public void subscribe(Context context, io.reactivex.functions.Consumer<Object> consumer) {
        subject.ofType(Object.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from((LifecycleOwner) context,
                        androidx.lifecycle.Lifecycle.Event.ON_DESTROY)))
                .subscribe(consumer);
    }

}
