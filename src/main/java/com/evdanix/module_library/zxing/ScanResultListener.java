package com.evdanix.module_library.zxing;

/**
 * Receives decoded text; CodeScanActivity skips consecutive duplicates first.
 */
public interface ScanResultListener {
    /**
     * 回调扫描结果的监听器
     * @param result 扫描结果
     */
    void onResult(String result);
}
