package com.evdanix.module_library.zxing.scan.result;

import android.app.Activity;
import android.content.Intent;

import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.zxing.ScanResultListener;

/**
 * Opens the scan screen (CodeScanActivity), which hands each decoded text to the static
 * scanResultListener.
 */
public class ScanResultHolder {
    public static ScanResultListener scanResultListener;

    private final Activity activity;
    private ScanResultListener listener;
    private boolean playBeep = true;
    private boolean shake = true;

    public ScanResultHolder(Activity activity) {
        this.activity = activity;
    }

    public ScanResultHolder setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public ScanResultHolder setShake(boolean shake) {
        this.shake = shake;
        return this;
    }

    public ScanResultHolder setScanResultListener(ScanResultListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        scanResultListener = listener;
        activity.startActivity(new Intent(activity, RouterT.getClassByTag("CodeScanActivity")));
    }
}
