package com.evdanix.module_library.application;

import android.app.Application;
import android.util.Log;

import com.evdanix.module_library.bean.InitEvent;

import org.b.a.c_2;
import org.b.a.j;
import org.b.a.o;

public class BaseApplication extends Application {


    private ApplicationProxy applicationProxy;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before c_2.a().a(this), because init dereferences applicationProxy and
        // only this method assigns it.
        initModuleApplication();
        c_2.a().a(this);
    }

    @j(a = o.MAIN)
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
