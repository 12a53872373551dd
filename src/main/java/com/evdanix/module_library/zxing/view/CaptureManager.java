/*
 * Ties an Activity's lifecycle to a DecoratedBarcodeView. The host calls initializeFromIntent once
 * to read the feedback flags and start continuous decoding, then forwards onResume, onPause,
 * onDestroy and the permission result. The camera resumes only when the camera permission is
 * granted; this instance asks for the permission at most once, and a denial finishes the activity.
 * Each decoded result triggers the optional beep and vibration before its text reaches the
 * ScanListener.
 */
package com.evdanix.module_library.zxing.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evdanix.module_library.zxing.DecoratedBarcodeView;
import com.google.zxing.ResultPoint;

import java.util.List;

/**
 * Runs a scan screen: asks for the camera permission, keeps the barcode view decoding, and hands
 * each decoded text to the ScanListener, with a beep and a short vibration when the starting
 * Intent asks for them (EXTRA_PLAY_BEEP, EXTRA_SHAKE).
 */
public class CaptureManager {
    public static final String EXTRA_PLAY_BEEP = "playBeep";
    public static final String EXTRA_SHAKE = "shake";
    /**
     * Matched in onRequestPermissionsResult, so the answers to other requests are ignored here.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 250;

    private final Activity activity;
    private final DecoratedBarcodeView barcodeView;
    private ScanListener scanListener;
    private boolean playBeep;
    private boolean shake;
    /**
     * Keeps onResume, which runs again once the permission dialog closes, from asking a second
     * time.
     */
    private boolean askedPermission;
    private ToneGenerator toneGenerator;

    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onBarcodeResult(BarcodeResult result) {
            if (playBeep) {
                // Created on first use at volume 80 of 100 and then reused; onDestroy releases it.
                if (toneGenerator == null) {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                }
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            }
            if (shake) {
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates for 200 ms, but only when the vibrator service is available.
                if (vibrator != null) vibrator.vibrate(200);
            }
            // Without a listener, a result produces only the beep and the vibration.
            if (scanListener != null) {
                scanListener.onScanResult(result.getText());
            }
        }

        @Override
        public void onPossibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    public CaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        this.activity = activity;
        this.barcodeView = barcodeView;
    }

    public void initializeFromIntent(Intent intent, Bundle savedInstanceState) {
        if (intent != null) {
            // Missing extras default to true; with a null Intent both flags keep their field
            // default of false.
            playBeep = intent.getBooleanExtra(EXTRA_PLAY_BEEP, true);
            shake = intent.getBooleanExtra(EXTRA_SHAKE, true);
        }
        // Runs even when the Intent is null, so decoding is registered either way.
        barcodeView.decodeContinuous(callback);
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public void onResume() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        } else if (!askedPermission) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            askedPermission = true;
        }
    }

    public void onPause() {
        barcodeView.pause();
    }

    public void onDestroy() {
        // The view is paused here as well, so teardown also covers the case where onPause was not
        // forwarded.
        barcodeView.pause();
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // nothing of the scan survives a restart: decoding starts again from the Intent
    }

    /** Without the camera the screen can't scan, so it closes. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != CAMERA_PERMISSION_REQUEST) {
            return;
        }
        // An empty grantResults, as when the request is cancelled, counts as a denial and finishes
        // the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        } else {
            activity.finish();
        }
    }
}
