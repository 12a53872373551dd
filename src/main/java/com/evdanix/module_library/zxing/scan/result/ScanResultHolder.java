package com.evdanix.module_library.zxing.scan.result;

import android.app.Activity;
import android.content.Intent;

import com.evdanix.module_library.zxing.CodeScanActivity;
import com.evdanix.module_library.zxing.ScanResultListener;
import com.evdanix.module_library.zxing.view.CaptureManager;

/**
 * Opens CodeScanActivity. The listener is kept in a static field, because the scan screen reads
 * it there for every code it decodes (and clears it when left with the back button).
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
        Intent intent = new Intent(activity, CodeScanActivity.class);
        intent.putExtra(CaptureManager.EXTRA_PLAY_BEEP, playBeep);
        intent.putExtra(CaptureManager.EXTRA_SHAKE, shake);
        activity.startActivity(intent);
    }
}
