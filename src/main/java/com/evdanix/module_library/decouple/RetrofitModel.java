/*
 * Base model for network pages: init builds an RxRequestFactory from the Context and uses it to
 * create the subclass's service type.
 */
package com.evdanix.module_library.decouple;

import android.content.Context;

import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory;

public abstract class RetrofitModel<S> implements ModelLifecycle {
    protected S service;
    /**
     * RxRequestFactory可用于请求失败后重新发起请求
     */
    public RxRequestFactory requestFactory;

    @Override
    public void init(Context context) {
        requestFactory = new RxRequestFactory(context);
        // service and requestFactory stay null until init runs, which APresenter does in onCreate.
        service = requestFactory.create(createServiceClass());
    }

    protected abstract Class<S> createServiceClass();
}
