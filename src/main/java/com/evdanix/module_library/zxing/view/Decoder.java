package com.evdanix.module_library.zxing.view;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes one frame with a zxing Reader and keeps the result points it reported on the way.
 * Not thread-safe: one decoder per CaptureScheduler.
 */
public class Decoder implements ResultPointCallback {
    private final Reader reader;
    private final List<ResultPoint> possibleResultPoints = new ArrayList<>();

    public Decoder(Reader reader) {
        this.reader = reader;
    }

    public Reader getReader() {
        return reader;
    }

    /**
     * @return the result, or null when the frame holds no readable code
     */
    public Result decode(LuminanceSource source) {
        possibleResultPoints.clear();
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            if (reader instanceof MultiFormatReader) {
                // decodeWithState keeps the hints set once instead of resetting them per frame
                return ((MultiFormatReader) reader).decodeWithState(bitmap);
            }
            return reader.decode(bitmap);
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    public List<ResultPoint> getPossibleResultPoints() {
        return new ArrayList<>(possibleResultPoints);
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
    }
}
