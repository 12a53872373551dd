package com.evdanix.module_library.i;

import android.content.Context;

import androidx.lifecycle.i;

/**
 * 使用rxBus 进程内事件传递 Channel
 */

public class EventChannel {

    private static volatile EventChannel instance;

    public static EventChannel getInstance() {
        if (instance == null) {
            synchronized (EventChannel.class) {
                if (instance == null) {
                    instance = new EventChannel();
                    instance.subject = io.a.j.b_2.a().j();
                }
            }
        }
        return instance;
    }

    private io.a.j.d_2<Object> subject;

    public void post(Object o) {
        subject.onNext(o);
    }

    public void subscribe(Context context, io.a.d.g<Object> consumer) {
        subject.b(Object.class)
                .b(io.a.i.a_2.b())
                .a(io.a.a.b.a_2.a())
                .a(com.uber.autodispose.c_2.a(com.uber.autodispose.android.lifecycle.a_2.a((i) context,
                        androidx.lifecycle.f.a_2.ON_DESTROY)))
                .a(consumer);
    }

}
