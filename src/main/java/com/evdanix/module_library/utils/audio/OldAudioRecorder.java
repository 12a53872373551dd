/*
 * Emulates pause and resume on devices whose MediaRecorder lacks them, by recording each stretch
 * into its own numbered file and merging the files with FFmpeg on stop. start adds a segment path;
 * pause stops the recorder; resume simply starts the next segment. stop drops damaged segments,
 * builds a concat command over the rest and reports the merged file through the callback on the
 * main thread. The segment list is not cleared by stop. A later start keeps numbering from it
 * until release, or init with clearOnStart, clears both the list and the directory.
 */
package com.evdanix.module_library.utils.audio;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.util.Log;

import com.evdanix.module_library.R;
import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.ToastUtils;
import com.frank.ffmpeg.FFmpegCmd;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class OldAudioRecorder implements AudioRecorder {

    private MediaRecorder recorder;

    /**
     * Paths of the segments recorded since the last clear, in recording order; each path's number
     * is the list size at the moment it was added.
     */
    private List<String> segments = new ArrayList<>();
    private String fileName;
    private String outputPath;
    private File outputDir;

    private AudioRecorder.RecordCallback callback;
    //语音文件是否清空，默认每次存储的文件不清空
    private boolean clearOnStart = false;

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

        this.fileName = fileName;
        outputPath = outputDir.getAbsolutePath() + File.separator + this.fileName + ".m4a";

        if (clearOnStart) {
            clearSegments();
        }
    }

    @Override
    public void start() {
        // A recorder that pause stopped is reused. After stop, MediaRecorder goes back to its
        // initial state, so the setters below can configure it again.
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // With dir "/a/rec", name "memo" and two earlier segments, this gives
            // "/a/rec/memo2.m4a". The path is added before prepare, so a failed start still leaves
            // an entry that stop will inspect.
            String subPath = outputDir + File.separator + fileName + segments.size() + ".m4a";
            segments.add(subPath);
            recorder.setOutputFile(subPath);
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            Log.e("MediaRecordOld", "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
        } catch (IOException e) {
            Log.e("MediaRecordOld", "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
        } catch (RuntimeException e) {
            Log.e("MediaRecordOld", "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
        }
        return;
    }

    @Override
    public void pause() {
        try {
            // Stopping completes the current segment's file; the recorder object is kept for the
            // next start.
            recorder.stop();
        } catch (IllegalStateException e) {
            Log.e("MediaRecordOld", "pauseRecord: " + ExceptionUtil.getStackTraceString(e));
        } catch (RuntimeException e) {
            Log.e("MediaRecordOld", "pauseRecord: " + ExceptionUtil.getStackTraceString(e));
        }
    }

    @Override
    public void resume() {
        // Each resume opens a new segment file instead of appending to the previous one.
        start();
    }

    @Override
    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                Log.e("MediaRecordOld", "stopRecord: " + ExceptionUtil.getStackTraceString(e));
            } catch (RuntimeException e) {
                Log.e("MediaRecordOld", "stopRecord: " + ExceptionUtil.getStackTraceString(e));
            }
            // Unlike pause, stop frees the native recorder before merging whatever segments exist.
            recorder.release();
            recorder = null;
        }
        concatSegments();
    }

    // drops damaged segments and joins the rest into one file with ffmpeg's concat filter
    private void concatSegments() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        // Removing through the iterator lets damaged entries be dropped from the list while
        // walking it.
        Iterator<String> iterator = segments.iterator();
        while (iterator.hasNext()) {
            String segment = iterator.next();
            File f = new File(segment);
            // One missing segment aborts the whole merge with -1 and a null file, so no partial
            // output is built.
            if (!f.exists()) {
                Log.e("MediaRecordOld", "startConcat " + f + " is not exit ");
                releaseRetriever(retriever);
                callback.onFinish(-1, null);
                Application ctx = ApplicationProxy.getAppInstance();
                ToastUtils.showLong(ctx, ctx.getResources().getString(R.string.lib_file_lost));
                return;
            }
            if (MediaMetadataUtils.isDamaged(retriever, segment)) {
                iterator.remove();
                f.delete();
                LogUtil.logWarn("MediaRecordOld", segment + " is damaged,discard it");
            }
        }
        releaseRetriever(retriever);
        // Every segment was damaged, or none was ever started, so the result is -1 with a null
        // file.
        if (segments.size() == 0) {
            callback.onFinish(-1, null);
            Application ctx = ApplicationProxy.getAppInstance();
            ToastUtils.showLong(ctx, ctx.getResources().getString(R.string.lib_file_damaged));
            LogUtil.logWarn("MediaRecordOld", "all file is damaged");
            return;
        }
        // For segments a.m4a and b.m4a the tokens are: ffmpeg, -i, a.m4a, -i, b.m4a,
        // -filter_complex; then the single token "[0:0] [1:0] concat=n=2:v=0:a=1 [a]"; then -map,
        // [a] and outputPath. The filter is added whole because it contains spaces. The other
        // parts are split on spaces, so segment and output paths must contain none.
        String cmd1 = "ffmpeg";
        for (String path : segments) {
            cmd1 += " -i " + path;
            Log.i("MediaRecordOld", "concat file : " + path);
        }
        String cmd2 = cmd1 + " -filter_complex";
        String cmd3 = "";
        // "[i:0]" selects the first stream of input i, which is the segment's audio, so the output
        // follows recording order.
        for (int i = 0; i < segments.size(); i++) {
            cmd3 += "[" + i + ":0] ";
        }
        String cmd4 = cmd3 + "concat=n=" + segments.size() + ":v=0:a=1 [a]";
        String cmd5 = "-map [a] " + outputPath;
        LogUtil.logInfo("MediaRecordOld", "cmd is " + cmd2 + cmd4 + cmd5);
        ArrayList<String> commands = new ArrayList<>();
        commands.addAll(Arrays.asList(cmd2.split(" ")));
        commands.add(cmd4);
        commands.addAll(Arrays.asList(cmd5.split(" ")));
        // Copies the list into the String array that FFmpegCmd.execute takes.
        String[] cmds = new String[commands.size()];
        int j = 0;
        for (String c : commands) cmds[j++] = c;

        // Both listener methods hand off to the Android main thread through a one-item Observable,
        // so the callback methods run there, whatever thread FFmpeg reports from.
        FFmpegCmd.execute(cmds, new FFmpegCmd.OnHandleListener() {
            @Override
            public void onBegin() {
                Log.i("MediaRecordOld", "startConcat");
                if (callback != null) {
                    Observable.just(1)
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) {
                                    callback.onStart();
                                }
                            });
                }
            }

            @Override
            public void onEnd(final int result) {
                Log.i("MediaRecordOld", "endConcat " + result);
                // The FFmpeg result code is passed on as the callback result, always with
                // outputPath as the file.
                Observable.just(1)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) {
                                callback.onFinish(result, new File(outputPath));
                            }
                        });
            }
        });
    }

    @Override
    public void release() {
        // Clears the directory and the segment list, so the next recording numbers its segments
        // from 0 again.
        releaseRecorder();
        clearSegments();
    }

    /**
     * After pause, the recorder is already stopped, so stop here throws IllegalStateException,
     * which is caught; the field becomes null regardless.
     */
    public void releaseRecorder() {
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.release();
            } catch (IllegalStateException e) {
                LogUtil.logWarn("MediaRecordOld", "releaseResourceAndTemp: " + e.getMessage());
            } catch (RuntimeException e) {
                LogUtil.logWarn("MediaRecordOld", "releaseResourceAndTemp: " + ExceptionUtil.getStackTraceString(e));
            }
            recorder = null;
        }
    }

    /**
     * Errors from releasing the retriever are logged and ignored, so they cannot stop the merge
     * from going ahead.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            LogUtil.logWarn("MediaRecordOld", "releaseRetriever: " + e.getMessage());
        }
    }

    private void clearSegments() {
        if (outputDir == null)
            return;
        File[] files = outputDir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            f.delete();
        }
        // Resetting the list also sets the next segment number back to 0.
        segments.clear();
    }
}
