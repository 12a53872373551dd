/*
 * Application that, on creation, gets the ApplicationProxy singleton and passes it this
 * Application. It then registers with EventBus, so that an InitEvent posted later runs the proxy's
 * initialization. The proxy's setup is therefore split: onCreate runs at once, and initialization
 * waits for the event.
 */
package com.evdanix.module_library.application;

import android.app.Application;
import android.util.Log;

import com.evdanix.module_library.bean.InitEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseApplication extends Application {


    private ApplicationProxy applicationProxy;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before EventBus.getDefault().register(this), because init dereferences
        // applicationProxy and only this method assigns it.
        initModuleApplication();
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread whatever thread posted it. Each InitEvent received calls
     * initialization again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void init(InitEvent initEvent){
        Log.v("合规","通知");
        applicationProxy.initialization();
    }

    /**
     * 初始化 application 代理
     */
    private void initModuleApplication() {
        applicationProxy = ApplicationProxy.getInstance();
        applicationProxy.onCreate(this);
    }
}
