package com.evdanix.module_library.zxing.view;

/**
 * Receives the text of every code CaptureManager decodes.
 */
public interface ScanListener {
    void onScanResult(String result);
}
