package com.evdanix.module_library.extensionActivity;

import com.evdanix.module_library.retrofit.Result;

import java.util.List;

/**
 * Receives a loaded page; result is the server's answer it came in, or null.
 */
public interface LoadedData<T> {
    void onLoaded(List<T> data, Result<?> result);
}
