/*
 * Records one continuous AAC audio file in an MPEG-4 container with MediaRecorder, using its own
 * pause and resume. init fixes the output path and, because clearOnStart is true, deletes
 * everything already in the directory. start, pause and resume then drive the same recorder. stop
 * frees the recorder and checks the finished file with MediaMetadataUtils, reporting 0 or -1
 * through the callback. release tears down the recorder and empties the directory.
 */
package com.evdanix.module_library.utils.audio;

import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.util.Log;

import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_library.utils.LogUtil;

import java.io.File;
import java.io.IOException;

public class NewAudioRecorder implements AudioRecorder {

    private String outputPath;
    private File outputDir;
    private MediaRecorder recorder;

    private AudioRecorder.RecordCallback callback;
    /**
     * True here, so each init removes earlier recordings from the directory before a new one is
     * made.
     */
    private boolean clearOnStart = true;

    @Override
    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    @Override
    public void init(String dir, String fileName) {
        outputDir = new File(dir);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        // For example, dir "/a/rec" and name "memo" give "/a/rec/memo.m4a".
        outputPath = outputDir.getAbsolutePath() + File.separator + fileName + ".m4a";

        if (clearOnStart) {
            deleteRecordFiles();
        }
    }

    @Override
    public void start() {
        // Reuses the recorder from an earlier start, if one exists. stop and releaseRecorder set
        // the field to null, so the next start builds a fresh one.
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        // Setup failures are only logged, so the caller gets no signal here; an unusable file
        // shows up only as result -1 after stop.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(outputPath);
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            Log.i("MediaRecordNew", "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
        } catch (IOException e) {
            Log.i("MediaRecordNew", "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
        }
        return;
    }

    @Override
    public void pause() {
        try {
            // With no recorder, either never started or already stopped, pause does nothing.
            if (recorder != null) {
                recorder.pause();
            }
        } catch (IllegalStateException e) {
            Log.e("MediaRecordNew", "pauseRecord: " + ExceptionUtil.getStackTraceString(e));
        } catch (RuntimeException e) {
            Log.e("MediaRecordNew", "pauseRecord: " + ExceptionUtil.getStackTraceString(e));
        }
    }

    @Override
    public void resume() {
        if (recorder != null) {
            try {
                recorder.resume();
            } catch (IllegalStateException e) {
                Log.e("MediaRecordNew", "resumeRecord");
            }
        }
    }

    @Override
    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                Log.e("MediaRecordNew", "stopRecord: " + ExceptionUtil.getStackTraceString(e));
            } catch (RuntimeException e) {
                Log.e("MediaRecordNew", "stopRecord: " + ExceptionUtil.getStackTraceString(e));
            } finally {
                // Release runs even when stop throws, for example after a recording with no data,
                // so the native recorder is always freed and the field set to null.
                recorder.release();
                recorder = null;
            }
        }
        // Runs even when no recorder existed, so stop without start still reports on whatever file
        // is at outputPath.
        finishRecording();
    }

    private void finishRecording() {
        // Uses a fresh retriever for each check. onStart fires just before the check, then
        // onFinish follows on the same thread: 0 for an intact file, -1 otherwise, with the same
        // File in both cases.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        File file = new File(outputPath);
        if (callback != null) {
            callback.onStart();
            if (MediaMetadataUtils.isDamaged(retriever, outputPath)) {
                callback.onFinish(-1, file);
            } else {
                callback.onFinish(0, file);
            }
        }
        // The retriever is released even when there is no callback; errors during release are only
        // logged.
        try {
            retriever.release();
        } catch (Exception e) {
            Log.e("MediaRecordNew", "finishRecording: " + e.getMessage());
        }
    }

    @Override
    public void release() {
        releaseRecorder();
        deleteRecordFiles();
    }

    /**
     * Stops and frees the recorder without any callback. stop on an idle recorder throws, which is
     * caught, and the field becomes null either way.
     */
    public void releaseRecorder() {
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.release();
            } catch (IllegalStateException e) {
                LogUtil.logWarn("MediaRecordNew", "releaseResourceAndTemp: " + e.getMessage());
            } catch (RuntimeException e) {
                LogUtil.logWarn("MediaRecordNew", "releaseResourceAndTemp: " + ExceptionUtil.getStackTraceString(e));
            }
            recorder = null;
        }
    }

    /**
     * Deletes every entry in the output directory, not only this recorder's file. listFiles
     * returns null when the path is not a readable directory.
     */
    private void deleteRecordFiles() {
        if (outputDir == null)
            return;
        File[] files = outputDir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            f.delete();
        }
    }
}
