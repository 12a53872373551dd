package com.evdanix.module_library.zxing.view;

import com.google.zxing.ResultPoint;

import java.util.List;

/**
 * Called on the main thread with each decoded code and with the points a decode attempt found.
 */
public interface ResultCallback {
    void onBarcodeResult(BarcodeResult result);

    void onPossibleResultPoints(List<ResultPoint> resultPoints);
}
