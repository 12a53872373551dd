package com.evdanix.module_library.i;

import android.content.Context;

import androidx.lifecycle.i;

import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.utils.UserInfoStore;

import io.a.m;

public class UserInfoBus {

    private static volatile UserInfoBus instance;

    public static UserInfoBus getInstance() {
        if (instance == null) {
            synchronized (UserInfoBus.class) {
                if (instance == null) {
                    UserInfoBus bus = new UserInfoBus();
                    bus.subject = io.a.j.a_2.<UserInfo>a().j();
                    instance = bus;
                }
            }
        }
        return instance;
    }

    private io.a.j.d_2<UserInfo> subject;

    public io.a.b.b_2 subscribe(Context context, io.a.d.g<UserInfo> consumer) {
        return asObservable()
                .b(io.a.i.a_2.b())
                .a(io.a.a.b.a_2.a())
                .a(com.uber.autodispose.c_2.a(com.uber.autodispose.android.lifecycle.a_2.a((i) context,
                        androidx.lifecycle.f.a_2.ON_DESTROY)))
                .a(consumer, e -> {
                });
    }

    public void post(UserInfo userInfo) {
        if (userInfo == null) {
            throw new IllegalStateException("User info is null, please check the user info you post");
        }

        //保存登录用户的信息
        UserInfoStore.saveUserInfo(userInfo);

        this.subject.onNext(userInfo);
    }

    private m<UserInfo> asObservable() {
        return this.subject.b(UserInfo.class);
    }
}
