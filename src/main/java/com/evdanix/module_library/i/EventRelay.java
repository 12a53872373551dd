/*
 * Singleton event relay: the first getInstance call creates it under a class lock. After that,
 * post forwards any object to a serialized PublishSubject, and subscribe hands each later item to
 * the consumer on the main thread. Each subscription ends automatically at ON_DESTROY of the
 * context, which must implement LifecycleOwner.
 */
package com.evdanix.module_library.i;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

/**
 * 使用rxBus 进程内事件传递 Relay
 */

public class EventRelay {

    private static volatile EventRelay instance;

    public static EventRelay getInstance() {
        if (instance == null) {
            synchronized (EventRelay.class) {
                if (instance == null) {
                    EventRelay created = new EventRelay();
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
        // subscribeOn(io) moves only the subscribe call itself. Items are emitted on whatever
        // thread calls post until observeOn switches them to the main thread.
        subject.ofType(Object.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from((LifecycleOwner) context,
                        androidx.lifecycle.Lifecycle.Event.ON_DESTROY)))
                .subscribe(consumer);
    }

}
