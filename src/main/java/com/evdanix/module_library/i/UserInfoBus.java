/*
 * Shares the current UserInfo across the process. post persists it through UserInfoStore and emits
 * it on a serialized BehaviorSubject. subscribe replays the latest value to each new subscriber
 * before any later ones. Delivery is on the main thread and stops at the owner's ON_DESTROY, and
 * the empty error handler swallows any error.
 */
package com.evdanix.module_library.i;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.utils.UserInfoStore;

import io.reactivex.Observable;

public class UserInfoBus {

    private static volatile UserInfoBus instance;

    public static UserInfoBus getInstance() {
        if (instance == null) {
            synchronized (UserInfoBus.class) {
                if (instance == null) {
                    UserInfoBus bus = new UserInfoBus();
                    // BehaviorSubject keeps the last posted UserInfo, so a screen that subscribes
                    // after a post still gets it. Before any post, subscribers receive nothing
                    // until one arrives.
                    bus.subject = io.reactivex.subjects.BehaviorSubject.<UserInfo>create().toSerialized();
                    instance = bus;
                }
            }
        }
        return instance;
    }

    private io.reactivex.subjects.Subject<UserInfo> subject;

    public io.reactivex.disposables.Disposable subscribe(Context context, io.reactivex.functions.Consumer<UserInfo> consumer) {
        return asObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from((LifecycleOwner) context,
                        androidx.lifecycle.Lifecycle.Event.ON_DESTROY)))
                .subscribe(consumer, e -> {
                });
    }

    public void post(UserInfo userInfo) {
        // Null is rejected before saving, so neither the store nor subscribers ever see it.
        if (userInfo == null) {
            throw new IllegalStateException("User info is null, please check the user info you post");
        }

        //保存登录用户的信息
        UserInfoStore.saveUserInfo(userInfo);

        this.subject.onNext(userInfo);
    }

    private Observable<UserInfo> asObservable() {
        return this.subject.ofType(UserInfo.class);
    }
}
