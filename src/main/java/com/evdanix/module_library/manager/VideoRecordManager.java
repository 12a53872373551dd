/*
 * Drives the front camera through the old Camera API and shares that one camera between the
 * TextureView preview and a MediaRecorder. The constructor registers the manager as both the
 * surface listener and a lifecycle observer, so the camera opens and closes with those callbacks.
 * startRecordingVideo opens the camera if needed, unlocks it for the recorder and moves the state
 * to RecordingState. stopRecordingVideo finishes the file, locks the camera again and moves to
 * StoppedState. setSavePath must be called before any recording can start.
 */
package com.evdanix.module_library.manager;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_library.utils.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * Shows the front camera on a TextureView and records video with sound to the save path. The
 * camera is held while the host is resumed; pausing the host stops a recording.
 */
public class VideoRecordManager implements DefaultLifecycleObserver, TextureView.SurfaceTextureListener {

    private static final String TAG = "VideoRecordManager";

    public enum VideoRecordState {
        WaitingState, RecordingState, StoppedState
    }

    private final TextureView textureView;
    private Camera camera;
    /**
     * This stays 0 when no camera reports front facing, so camera 0 is opened then. With two front
     * cameras, the last one listed wins.
     */
    private int cameraId;
    private MediaRecorder recorder;
    private String savePath;
    /**
     * The state is WaitingState until the first recording, and stopRecordingVideo acts only in
     * RecordingState.
     */
    private VideoRecordState state = VideoRecordState.WaitingState;

    public VideoRecordManager(AppCompatActivity activity, TextureView textureView) {
        this.textureView = textureView;
        textureView.setSurfaceTextureListener(this);
        activity.getLifecycle().addObserver(this);
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public VideoRecordState getRecordingState() {
        return state;
    }

    /**
     * Returns false when the camera or the recorder could not be started; the state is then
     * unchanged.
     */
    public boolean startRecordingVideo() {
        if (camera == null) openCamera();
        if (camera == null || savePath == null) return false;
        recorder = new MediaRecorder();
        try {
            // The camera must be unlocked before MediaRecorder.setCamera so the recorder can use
            // it; releaseRecorder locks it again.
            camera.unlock();
            recorder.setCamera(camera);
            // The sources must be set before setProfile, which applies the output format and
            // encoders from the chosen camera's low-quality profile.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW));
            // The file is tagged to play rotated by 270 degrees; the preview's rotation is set
            // separately in openCamera.
            recorder.setOrientationHint(270);
            // Missing folders of the save path are created so that setOutputFile can write there.
            new File(savePath).getParentFile().mkdirs();
            recorder.setOutputFile(savePath);
            recorder.prepare();
            recorder.start();
            state = VideoRecordState.RecordingState;
            return true;
        } catch (IOException | RuntimeException e) {
            ExceptionUtil.logException(e);
            releaseRecorder();
            return false;
        }
    }

    /**
     * Returns true when a video was saved. A recording stopped before any frame was written leaves
     * no file and returns false.
     */
    public boolean stopRecordingVideo() {
        if (state != VideoRecordState.RecordingState) return false;
        boolean saved = true;
        try {
            // MediaRecorder.stop throws when no valid data was recorded, for example when stop
            // follows start almost at once. The partial file is then deleted.
            recorder.stop();
        } catch (RuntimeException e) {
            LogUtil.logInfo(TAG, "nothing recorded");
            new File(savePath).delete();
            saved = false;
        }
        // The recorder is released and the camera locked again whether or not the save worked, so
        // a new recording can start.
        releaseRecorder();
        state = VideoRecordState.StoppedState;
        return saved;
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        // Locking gives the camera back to this process for the preview after the recorder has
        // used it.
        if (camera != null) {
            camera.lock();
        }
    }

    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Scans every camera and keeps the index of the front-facing one.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) cameraId = i;
        }
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(90);
            // When the surface is not ready yet, the preview starts later from
            // onSurfaceTextureAvailable, which reopens the camera.
            if (textureView.isAvailable()) {
                camera.setPreviewTexture(textureView.getSurfaceTexture());
                camera.startPreview();
            }
        } catch (IOException | RuntimeException e) {
            ExceptionUtil.logException(e);
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // Reopens the camera that onPause released, but only if the surface already exists;
        // otherwise onSurfaceTextureAvailable does it.
        if (camera == null && textureView.isAvailable()) openCamera();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // The order matters here. The recorder holds the camera, so it must stop and lock the
        // camera again before releaseCamera frees it.
        stopRecordingVideo();
        releaseCamera();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Releasing first avoids a second open when onResume has already opened the camera without
        // a preview.
        releaseCamera();
        openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
