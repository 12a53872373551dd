/*
 * Application class: it initializes the utility library right after the base application has
 * started. It then posts a task to the main looper that initializes the push service through a
 * delayed-init dispatcher, so that work does not run inside onCreate. MultiDex is installed in
 * attachBaseContext, which runs before onCreate.
 */
package com.evdanix.starkid.base;

import android.content.Context;
import android.os.Handler;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.Utils;
import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.application.BaseApplication;
import com.evdanix.module_library.application.DelayInitDispatcher;

public class StarKidApp extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化工具类
        Utils.init(this);
        initDelayTasks();
    }

    private void initStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectCustomSlowCalls()
                .detectNetwork()
                .penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectActivityLeaks()
                .detectLeakedClosableObjects()
                .penaltyLog().build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    private void initDelayTasks() {
        // The posted runnable only runs after the current main-thread message, here onCreate, has
        // finished. The push setup is the only task added to the dispatcher.
        new Handler(getMainLooper()).post(() -> new DelayInitDispatcher().addTask(() -> initJpush()).start());
    }

    private void initJpush() {
        JPushInterface.setDebugMode(false);
        // The push service gets the application instance held by ApplicationProxy, not this
        // method's own context.
        JPushInterface.init(ApplicationProxy.getAppInstance());
    }
}
