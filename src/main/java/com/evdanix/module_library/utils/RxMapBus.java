/*
 * Keyed event bus: post wraps each value in a one-entry map under its key and pushes it through a
 * shared serialized PublishSubject; subscribe keeps only maps holding the given key, unwraps the
 * value, casts it to the consumer's type and delivers it on the main thread until the context's
 * ON_DESTROY. getInstance must run before post or subscribe, since it creates the static subject.
 */
package com.evdanix.module_library.utils;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ObservableSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.Map;

/**
 * 可以对任意对象加上一个key，而后订阅指定的key获取对应的值
 */
public class RxMapBus {
    private static volatile RxMapBus instance;
    private static Subject subject;

    public static RxMapBus getInstance() {
        if (instance == null) {
            synchronized (RxMapBus.class) {
                if (instance == null) {
                    instance = new RxMapBus();
                    if (subject == null) {
                        subject = io.reactivex.subjects.PublishSubject.create().toSerialized();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 提供了一个新的事件,单一类型的
     *
     * @param key
     * @param value
     */
    public void post(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        // A null value is stored too; containsKey still matches it, and map then emits null, which
        // RxJava 2 rejects with a NullPointerException.
        map.put(key, value);
        subject.onNext(map);
    }

    /**
     * T is unchecked: a value of another type posted under the same key raises ClassCastException
     * when the consumer is called. The context must be a LifecycleOwner, as the cast below
     * requires.
     */
    public <T> void subscribe(Context context, final String key, Consumer<T> consumer) {
        ((ObservableSubscribeProxy<T>) subject.ofType(Object.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .filter((Predicate<Object>) o -> ((Map<String, Object>) o).containsKey(key))
                .map((Function<Object, T>) o -> (T) ((Map<String, Object>) o).get(key))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) context,
                        Lifecycle.Event.ON_DESTROY))))
                .subscribe(consumer);
    }
}
