/*
 * Runs a frame-by-frame decode loop. start() creates a worker HandlerThread and asks the camera
 * for one preview frame. The one-shot callback queues that frame to the worker, which decodes it,
 * posts the outcome to resultHandler and only then asks for the next frame, so frames are
 * requested one after another rather than streamed. The lock orders the running flag against frame
 * delivery and re-requests, so after stop() no new frame is queued or requested.
 */
package com.evdanix.module_library.zxing.view;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.evdanix.module_library.R;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.util.List;

/**
 * Asks the camera for one preview frame at a time and decodes it on its own thread, inside the
 * crop rect. Each frame posts zxing_decode_succeeded (with a BarcodeResult) or
 * zxing_decode_failed, plus zxing_possible_result_points, to resultHandler; then the next frame
 * is asked for, until stop().
 */
public class CaptureScheduler {
    private static final int MSG_DECODE = 1;

    private final Camera camera;
    private Decoder decoder;
    private final Handler resultHandler;
    /**
     * The crop is in preview-frame pixels; null means the whole frame is used.
     */
    private Rect cropRect;
    private HandlerThread thread;
    private Handler handler;
    private boolean running;
    /**
     * Guards running and the handler between the main thread, the camera callback and the worker
     * thread.
     */
    private final Object lock = new Object();

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            synchronized (lock) {
                if (running && data != null) {
                    // The frame's byte array is handed to the worker thread as is.
                    handler.obtainMessage(MSG_DECODE, data).sendToTarget();
                }
            }
        }
    };

    public CaptureScheduler(Camera camera, Decoder decoder, Handler resultHandler) {
        ThreadChecker.checkMainThread();
        this.camera = camera;
        this.decoder = decoder;
        this.resultHandler = resultHandler;
    }

    public Decoder getDecoder() {
        return decoder;
    }

    public void setDecoder(Decoder decoder) {
        this.decoder = decoder;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    public void start() {
        ThreadChecker.checkMainThread();
        thread = new HandlerThread("CaptureScheduler");
        thread.start();
        handler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == MSG_DECODE) {
                    decode((byte[]) message.obj);
                }
                return true;
            }
        });
        // Set before the first request, so the callback accepts the first frame.
        running = true;
        requestNextPreview();
    }

    public void stop() {
        ThreadChecker.checkMainThread();
        synchronized (lock) {
            running = false;
            // Drops frames that are queued but not yet decoded; a decode already in progress
            // finishes, but it will not request another frame.
            handler.removeCallbacksAndMessages(null);
            thread.quit();
        }
    }

    private void requestNextPreview() {
        camera.setOneShotPreviewCallback(previewCallback);
    }

    private void decode(byte[] data) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // For a 640x480 preview with no crop rect, the whole 640x480 frame is read.
        Rect crop = cropRect != null ? cropRect : new Rect(0, 0, size.width, size.height);
        Result result = null;
        try {
            // NV21 starts with the luminance plane, which is all the decoder reads
            result = decoder.decode(new PlanarYUVLuminanceSource(data, size.width, size.height,
                    crop.left, crop.top, crop.width(), crop.height(), false));
        } catch (IllegalArgumentException e) {
            // the crop rect does not fit this frame: no result
        }
        // Exactly one of succeeded or failed is posted for each frame, followed by the points
        // message.
        if (result != null) {
            Message.obtain(resultHandler, R.id.zxing_decode_succeeded, new BarcodeResult(result)).sendToTarget();
        } else {
            Message.obtain(resultHandler, R.id.zxing_decode_failed).sendToTarget();
        }
        // getPossibleResultPoints returns a copy, so the main thread gets its own list.
        List<ResultPoint> points = decoder.getPossibleResultPoints();
        Message.obtain(resultHandler, R.id.zxing_possible_result_points, points).sendToTarget();
        synchronized (lock) {
            // Asks for another frame only while running, so the loop ends once stop() clears the
            // flag.
            if (running) {
                requestNextPreview();
            }
        }
    }
}
