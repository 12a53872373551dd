package com.evdanix.module_library.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Goes into the decode hints before its Decoder exists, then hands the points the reader finds
 * to that decoder.
 */
public class ResultPointCollector implements ResultPointCallback {
    private Decoder decoder;

    public Decoder getDecoder() {
        return decoder;
    }

    public void setDecoder(Decoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        if (decoder != null) {
            decoder.foundPossibleResultPoint(point);
        }
    }
}
