/*
 * Process-wide event bus: a lazily created singleton wraps one serialized PublishSubject, post
 * pushes any object into it, and both subscribe methods deliver later events to a consumer on the
 * main thread. Subscribers see only events posted after they subscribe. One variant disposes
 * itself at the context's ON_DESTROY; the other stays subscribed.
 */
package com.evdanix.module_library.utils;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;

public class RxBus {

    private static volatile RxBus instance;
    private Subject<Object> subject;

    public static RxBus getInstance() {
        if (instance == null) {
            // Double-checked locking; since instance is volatile and assigned only after subject
            // is set, no thread can see a bus whose subject is null.
            synchronized (SingletonLock.class) {
                if (instance == null) {
                    RxBus bus = new RxBus();
                    //主题还是非线程安全的，要避免这个问题，我们需要将 主题序列化
                    bus.subject = io.reactivex.subjects.PublishSubject.create().toSerialized();
                    instance = bus;
                }
            }
        }
        return instance;
    }
    //发送一个新的事件
    public void post(Object o) {
        subject.onNext(o);
    }
    //订阅事件，在 context 的 ON_DESTROY 时自动解除订阅
    public void subscribeWithLifecycle(Context context, Consumer<Object> action1) {
        // The cast requires the context to be a LifecycleOwner, such as an AppCompatActivity; any
        // other context throws ClassCastException.
        subject.ofType(Object.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) context,
                        Lifecycle.Event.ON_DESTROY)))
                .subscribe(action1);

    }

    public void subscribe(Consumer<Object> action1) {
        // Nothing disposes this subscription, so the consumer keeps receiving events for as long
        // as the bus lives.
        subject.ofType(Object.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(action1);

    }
}
