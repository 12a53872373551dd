/*
 * Single-method callback that receives one loaded value of type T.
 */
package com.evdanix.module_library.decouple;

public interface DataLoader<T> {
    void loadData(T t);
}
