/*
 * Supplies the model class and root layout id that APresenter reads in instanceModel.
 */
package com.evdanix.module_library.decouple;

public interface ModelProvider<T> {
    Class<? extends T> getModelClass();
    int getRootLayoutId();
}
