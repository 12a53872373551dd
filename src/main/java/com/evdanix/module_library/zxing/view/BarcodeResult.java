/*
 * Wraps the zxing Result from one decoded frame and passes its text, format and points through
 * unchanged.
 */
package com.evdanix.module_library.zxing.view;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

/**
 * A decoded code from one camera frame.
 */
public class BarcodeResult {
    private final Result result;

    public BarcodeResult(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }

    public String getText() {
        return result.getText();
    }

    public BarcodeFormat getBarcodeFormat() {
        return result.getBarcodeFormat();
    }

    public ResultPoint[] getResultPoints() {
        return result.getResultPoints();
    }

    @Override
    public String toString() {
        // Same text as getText(), so string joining or logging shows just the decoded content.
        return result.getText();
    }
}
