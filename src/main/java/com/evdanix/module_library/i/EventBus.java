/*
 * Process-wide event bus. getInstance lazily builds one shared instance with double-checked
 * locking, and post pushes any object into a serialized PublishSubject. subscribe delivers every
 * later post on the main thread until the owner's ON_DESTROY. Posts made before a subscription are
 * not replayed.
 */
package com.evdanix.module_library.i;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

/**
 * 使用rxBus 进程内事件传递
 */

public class EventBus {

    private static volatile EventBus instance;

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    EventBus created = new EventBus();
                    // The subject is set before instance is published through the volatile field,
                    // so no caller sees an instance with a null subject.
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
        subject.ofType(Object.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from((LifecycleOwner) context,
                        androidx.lifecycle.Lifecycle.Event.ON_DESTROY)))
                .subscribe(consumer);
    }

}
