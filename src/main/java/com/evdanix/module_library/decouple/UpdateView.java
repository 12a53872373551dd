package com.evdanix.module_library.decouple;

/**
 * Receives the answer of a model's request; t may be null when the request failed.
 */
public interface UpdateView<T> {
    void loadData(T t);
}
