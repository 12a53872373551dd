/*
 * Extends the camera preview with barcode decoding. A mode field and a result callback decide
 * whether a CaptureScheduler runs on the live camera, and decoded output comes back as Handler
 * messages on the thread that built the view. decodeContinuous sets the mode and callback, then
 * restartScheduler builds a fresh scheduler, but only while the preview is active. resumeDecoding
 * rebuilds it after the parent resumes, and pauseDecoding removes it before the parent pauses.
 * Each new decoder gets a ResultPointCollector in its hints, so candidate points reach the same
 * handler. Messages reach the callback only while a callback is set and the mode is not NONE.
 */
package com.evdanix.module_library.zxing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.evdanix.module_library.R;
import com.evdanix.module_library.zxing.view.BarcodeResult;
import com.evdanix.module_library.zxing.view.CameraPreview;
import com.evdanix.module_library.zxing.view.CaptureScheduler;
import com.evdanix.module_library.zxing.view.Decoder;
import com.evdanix.module_library.zxing.view.DecoderFactory;
import com.evdanix.module_library.zxing.view.DefaultDecoderFactory;
import com.evdanix.module_library.zxing.view.ResultCallback;
import com.evdanix.module_library.zxing.view.ResultPointCollector;
import com.evdanix.module_library.zxing.view.ThreadChecker;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarcodeView extends CameraPreview {
    /**
     * NONE means no scheduler runs and incoming messages are dropped. SINGLE makes the handler
     * call stopDecoding after the first delivered result. CONTINUOUS keeps decoding until
     * stopDecoding or a pause.
     */
    private enum DecodeMode {
        NONE,
        SINGLE,
        CONTINUOUS
    }

    private DecodeMode decodeMode = DecodeMode.NONE;
    private DecoderFactory decoderFactory;
    private CaptureScheduler scheduler;
    private Handler resultHandler;
    private ResultCallback resultCallback = null;

    public BarcodeView(Context context) {
        super(context);
        initDecoder();
    }

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDecoder();
    }

    public BarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDecoder();
    }

    private void initDecoder() {
        decoderFactory = new DefaultDecoderFactory();
        // A Handler built with only a callback binds to the looper of the constructing thread, so
        // scheduler messages, and the user callbacks they trigger, run on that thread.
        resultHandler = new Handler(handlerCallback);
    }

    /**
     * Must run on the main thread. A running scheduler gets a decoder from the new factory at
     * once; otherwise the factory is only used at the next restart.
     */
    public void setDecoderFactory(DecoderFactory decoderFactory) {
        ThreadChecker.checkMainThread();
        this.decoderFactory = decoderFactory;

        if (scheduler != null) {
            scheduler.setDecoder(createDecoder());
        }
    }

    /**
     * Falls back to createDefaultDecoderFactory when the factory was set to null. The collector
     * goes into the hints before the decoder exists and is linked to it afterwards, because the
     * factory needs the hints to build that decoder.
     */
    private Decoder createDecoder() {
        if (decoderFactory == null) {
            decoderFactory = createDefaultDecoderFactory();
        }
        ResultPointCollector c = new ResultPointCollector();
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, c);
        Decoder decoder = decoderFactory.createDecoder(hints);
        c.setDecoder(decoder);
        return decoder;
    }

    public DecoderFactory getDecoderFactory() {
        return decoderFactory;
    }

    public void decodeContinuous(ResultCallback callback) {
        decodeMode = DecodeMode.CONTINUOUS;
        resultCallback = callback;
        // Replaces any running scheduler. If the preview is not active yet, nothing starts now; a
        // later restart, such as the one in resumeDecoding, starts it.
        restartScheduler();
    }

    public void stopDecoding() {
        decodeMode = DecodeMode.NONE;
        resultCallback = null;
        stopScheduler();
    }

    protected DecoderFactory createDefaultDecoderFactory() {
        return new DefaultDecoderFactory();
    }

    private void restartScheduler() {
        // Stopping first keeps at most one scheduler alive. The crop rect is the preview framing
        // rect read at the moment of starting.
        stopScheduler();
        if (decodeMode != DecodeMode.NONE && isPreviewActive()) {
            scheduler = new CaptureScheduler(getCameraInstance(), createDecoder(), resultHandler);
            scheduler.setCropRect(getPreviewFramingRect());
            scheduler.start();
        }
    }

    @Override
    protected void resumeDecoding() {
        super.resumeDecoding();
        restartScheduler();
    }

    private void stopScheduler() {
        if (scheduler != null) {
            scheduler.stop();
            scheduler = null;
        }
    }

    @Override
    public void pauseDecoding() {
        // This is the reverse of resumeDecoding: decoding stops before the parent pauses, while on
        // resume the parent resumes first.
        stopScheduler();
        super.pauseDecoding();
    }

    private final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // A success message with a null result is consumed without a callback. In SINGLE mode,
            // stopDecoding clears the callback and stops the scheduler right after the first
            // result.
            if (message.what == R.id.zxing_decode_succeeded) {
                BarcodeResult barcodeResult = (BarcodeResult) message.obj;
                if (barcodeResult != null) {
                    if (resultCallback != null && decodeMode != DecodeMode.NONE) {
                        resultCallback.onBarcodeResult(barcodeResult);
                        if (decodeMode == DecodeMode.SINGLE) {
                            stopDecoding();
                        }
                    }
                }
                return true;
            } else if (message.what == R.id.zxing_decode_failed) {
                // Failed. Ignored.
                return true;
            } else if (message.what == R.id.zxing_possible_result_points) {
                @SuppressWarnings("unchecked")
                List<ResultPoint> resultPoints = (List<ResultPoint>) message.obj;
                if (resultCallback != null && decodeMode != DecodeMode.NONE) {
                    resultCallback.onPossibleResultPoints(resultPoints);
                }
                return true;
            }
            // Returning false lets the Handler process message codes this callback does not know.
            return false;
        }
    };
}
