/*
 * Manages one Camera for a view. resume() opens and configures it, computes the framing rects,
 * binds the preview to a SurfaceView child and starts it, and pause() undoes these steps in
 * reverse. The surface and the camera can become ready in either order, so both surfaceCreated and
 * resume() try to bind them, and the bind happens only when both exist. Registered listeners hear
 * of sizing, start, stop, errors and closing as each occurs. resume() and pause() throw unless
 * called on the main thread.
 */
package com.evdanix.module_library.zxing.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the back camera on resume() and runs its preview on a SurfaceView child (frames go to
 * whoever asks the camera for them, see CaptureScheduler); closes it on pause(). The framing
 * rect is the view inset by 10% on each side, and the preview framing rect the same area in
 * preview-frame pixels.
 */
public class CameraPreview extends FrameLayout {

    public interface CameraStateListener {
        void onPreviewSized();

        void onPreviewStarted();

        void onPreviewStopped();

        void onCameraError(Exception e);

        void onCameraClosed();
    }

    /**
     * Non-null only between a successful resume() and the next pause(); resume() treats a non-null
     * value as already open.
     */
    private Camera camera;
    /**
     * The preview size the camera actually applied, read back after setParameters; it stays zero
     * until the first resume(), which keeps onSizeChanged from computing rects.
     */
    private int previewWidth;
    private int previewHeight;
    private boolean previewActive;
    private Rect framingRect;
    private Rect previewFramingRect;
    /**
     * Listeners are called in the order they were added, and nothing removes them.
     */
    private final List<CameraStateListener> stateListeners = new ArrayList<>();
    /**
     * Null until the SurfaceView's surface exists, and null again after it is destroyed.
     */
    private SurfaceHolder surfaceHolder;
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            // A preview started before the surface existed gets it now.
            setPreviewDisplay();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Later binds are skipped until a new surface arrives.
            surfaceHolder = null;
        }
    };

    public CameraPreview(Context context) {
        super(context);
        initSurface();
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface();
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSurface();
    }

    private void initSurface() {
        SurfaceView surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(surfaceCallback);
        // The SurfaceView fills the whole frame, so the camera image covers the full view.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void setPreviewDisplay() {
        // Binding needs both the camera and the surface, so whichever arrives second
        // (surfaceCreated or resume()) does the bind.
        if (camera != null && surfaceHolder != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                // A failed bind is reported, but the camera stays open.
                for (CameraStateListener l : stateListeners) l.onCameraError(e);
            }
        }
    }

    public void addStateListener(CameraStateListener listener) {
        stateListeners.add(listener);
    }

    public void resume() {
        ThreadChecker.checkMainThread();
        // A second resume() without a pause() in between keeps the current camera.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null && !sizes.isEmpty()) {
                // The first supported size is used as is, without matching the view's aspect
                // ratio; 640x480 is used only when the list is empty or missing.
                parameters.setPreviewSize(sizes.get(0).width, sizes.get(0).height);
            } else {
                parameters.setPreviewSize(640, 480);
            }
            // NV21 puts the luminance plane first, and CaptureScheduler reads only that plane.
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            // The size is read back from the camera rather than taken from the request, so the
            // rects use the values actually applied.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            updateFramingRects();
            for (CameraStateListener l : stateListeners) l.onPreviewSized();
            // Binds now if the surface already exists; otherwise surfaceCreated does it later.
            setPreviewDisplay();
            camera.startPreview();
            previewActive = true;
            for (CameraStateListener l : stateListeners) l.onPreviewStarted();
            // The subclass hook runs only after the listeners have heard onPreviewStarted.
            resumeDecoding();
        } catch (RuntimeException e) {
            // Any failure from open through start releases the partly opened camera, so a later
            // resume() can try again from scratch.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            for (CameraStateListener l : stateListeners) l.onCameraError(e);
        }
    }

    public void pause() {
        ThreadChecker.checkMainThread();
        // Decoding is paused first, while the camera is still open.
        pauseDecoding();
        if (camera != null) {
            camera.stopPreview();
            previewActive = false;
            for (CameraStateListener l : stateListeners) l.onPreviewStopped();
            camera.release();
            camera = null;
            for (CameraStateListener l : stateListeners) l.onCameraClosed();
        }
    }

    /** Called once the preview runs; subclasses start decoding here. */
    protected void resumeDecoding() {
    }

    /** Called before the preview stops. */
    public void pauseDecoding() {
    }

    public boolean isPreviewActive() {
        return previewActive;
    }

    public Camera getCameraInstance() {
        return camera;
    }

    /** Turns the flash light on or off while the camera is open. */
    public void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            List<String> modes = parameters.getSupportedFlashModes();
            // A mode the camera does not list is ignored, so on a camera without a torch the call
            // does nothing.
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }

    public Rect getFramingRect() {
        return framingRect;
    }

    public Rect getPreviewFramingRect() {
        return previewFramingRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skipped until a preview size is known, because the rects scale by it.
        if (previewWidth > 0) {
            updateFramingRects();
            for (CameraStateListener l : stateListeners) l.onPreviewSized();
        }
    }

    private void updateFramingRects() {
        // Before the first layout the view takes the preview's size.
        int w = getWidth() > 0 ? getWidth() : previewWidth;
        int h = getHeight() > 0 ? getHeight() : previewHeight;
        // Integer division: a 1080-wide view is inset by 108 pixels on each side.
        framingRect = new Rect(w / 10, h / 10, w - w / 10, h - h / 10);
        // Example: a 1080x1920 view gives a framingRect of (108,192)-(972,1728); with a 1920x1080
        // preview, 108*1920/1080=192 and 192*1080/1920=108, so previewFramingRect is
        // (192,108)-(1728,972).
        previewFramingRect = new Rect(framingRect.left * previewWidth / w, framingRect.top * previewHeight / h,
                framingRect.right * previewWidth / w, framingRect.bottom * previewHeight / h);
    }
}
