/*
 * Full-screen scanning screen that wires a DecoratedBarcodeView to a CaptureManager and passes
 * each new decoded string to the listener stored statically in ScanResultHolder. Lifecycle calls,
 * saved state and key events are forwarded to the manager and the view. Permission results pass
 * through PermissionResultProxy, which records per-permission state and then calls back into
 * dispatchPermissionResult.
 */
package com.evdanix.module_library.zxing;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evdanix.module_library.R;
import com.evdanix.module_library.zxing.scan.result.ScanResultHolder;
import com.evdanix.module_library.zxing.view.CaptureManager;
import com.evdanix.module_library.zxing.view.ScanListener;

public class CodeScanActivity extends AppCompatActivity implements ScanListener{
    private DecoratedBarcodeView barcodeView;
    private CaptureManager captureManager;
    /**
     * Last string passed on, used to drop consecutive duplicates. It is cleared on every resume,
     * so the same code can be reported again after the screen comes back.
     */
    private String lastResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(R.layout.lib_zxing_capture);

        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        captureManager = new CaptureManager(this, barcodeView);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.setScanListener(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared listener before finishing, so nothing further is delivered to
                // it through this screen.
                ScanResultHolder.scanResultListener=null;
                finish();
            }
        });
    }

    protected void setFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onScanResult(String result) {
        // TextUtils.equals treats two nulls as equal, so a null result is dropped while lastResult
        // is still null.
        if (TextUtils.equals(lastResult, result)) {
            return;
        }
        lastResult = result;
        if (ScanResultHolder.scanResultListener != null) {
            ScanResultHolder.scanResultListener.onResult(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset before the manager and view resume, so the first scan after returning is never
        // filtered as a repeat.
        lastResult = null;
        captureManager.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        Log.e("CodeScanActivity", "onPause!!!!!!!!!!");
        super.onPause();
        captureManager.onPause();
        barcodeView.pause();
    }

    @Override
    protected void onDestroy() {
        Log.e("CodeScanActivity", "onDestroy!!!!!!!!!!");
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    /**
     * Package-private entry point used by PermissionResultProxy after it has recorded the results.
     * The manager receives the same arrays the system delivered.
     */
    final void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the first chance at each key; only keys it does not handle reach
        // the default activity handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionResultProxy.handlePermissionResult(this, requestCode, permissions, grantResults);
    }
}
