package com.evdanix.module_library.decouple;

/**
 * A {@link RetrofitModel} whose service class is named by getServiceClass().
 */
public abstract class RemoteModel<S> extends RetrofitModel<S> {

    protected abstract Class<S> getServiceClass();

    @Override
    protected Class<S> createServiceClass() {
        return getServiceClass();
    }
}
