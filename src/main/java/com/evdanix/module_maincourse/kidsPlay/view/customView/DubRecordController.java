/*
 * Runs one dubbing take at a time. prepareRecord plays a bundled "your turn" cue and then shows
 * the LibRecordView, whose countdown start and finish callbacks drive startRecording and
 * stopRecording on a reused MediaRecorder. Each take that stops cleanly is kept in an in-memory
 * list, and clearRecords wipes that list together with the shared record directory. bindRecordView
 * must come before prepareRecord, stopRecording or release, since all three use the bound view.
 * pausePlayer and resumePlayer let a host drop the cue when interrupted and show the record view
 * on return.
 */
package com.evdanix.module_maincourse.kidsPlay.view.customView;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_library.utils.FileUtils;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.widget.LibRecordView;
import com.evdanix.module_maincourse.kidsPlay.bean.DubRecordBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 配音录音工具类，负责流程控制及音频录释工作
 */
public class DubRecordController {

    private LibRecordView recordView;

    private MediaRecorder recorder;
    private MediaPlayer player;

    private DubRecordBean currentRecord;

    private RecordCallback listener;
    private boolean recording = false;
    private List<DubRecordBean> records = new ArrayList<>();

    private boolean wasPlaying = false;

    private final String recordDir;

    public DubRecordController() {
        recordDir = StoragePaths.playDubRecordVoiceDir;
    }

    public DubRecordController bindRecordView(LibRecordView recordView) {
        FileUtils.ensureDir(recordDir);
        this.recordView = recordView;
        // The view's countdown is the only trigger for recording here: its start opens the
        // microphone, and its finish stops and saves the take.
        this.recordView.setKPRecordCallBack(new LibRecordView.CountDownCallBack() {
            @Override
            public void onCountDownStart() {
                startRecording();
                LogUtil.logInfo("DubRecordController", "startRecord");
            }

            @Override
            public void onCountDownFinish() {
                LogUtil.logInfo("DubRecordController", "stopRecord");
                stopRecording();
            }
        });
        return this;
    }

    /**
     * 准备录制某个句子
     *
     * @param order:    句子的序号
     * @param position: 录音的位置
     */
    public void prepareRecord(String order, int position, int waitingSeconds) {
        // Each sentence gets a file named by its order inside the record directory, e.g. order "3"
        // gives recordDir + "/3".
        String recordPath = recordDir + File.separator + order;
        currentRecord = new DubRecordBean(recordPath, position);
        recordView.setCountDownTime(waitingSeconds);
        player = new MediaPlayer();
        AssetFileDescriptor fd = MusicPlayer.getInstance().openRawByName(ApplicationProxy.getAppInstance(), "music_your_turn");
        try {
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    player = null;
                    // The record view appears only after the cue finishes, so it is not shown
                    // while the prompt is still playing.
                    recordView.show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            player = null;
            recordView.show();
        } finally {
            // Marked as recording from the moment a sentence is prepared, before the microphone
            // starts. Only stopRecording clears the flag, and only when a recorder exists.
            recording = true;
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startRecording() {
        // The recorder is kept across takes; reset returns an existing one to its idle state so
        // the settings below can be applied again.
        if (recorder == null)
            recorder = new MediaRecorder();
        else
            recorder.reset();
        try {
            // MediaRecorder needs this order: source, then format, then encoder and its
            // parameters, then output file, then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(96000);
            String filePath = currentRecord.getRecordedFilePath();
            // The parent folder is recreated here because clearRecords may have deleted the whole
            // record directory since bindRecordView ran.
            FileUtils.ensureDir(new File(filePath).getParent());
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            if (listener != null)
                listener.onRecordStart();
        } catch (IllegalStateException e) {
            Log.i("DubRecordController", "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
        } catch (IOException e) {
            Log.i("DubRecordController", "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
        } catch (RuntimeException e) {
            Log.i("DubRecordController", "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
        }
    }

    /**
     * 停止当前录制状态
     */
    public void stopRecording() {
        recordView.release();
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.reset();
                // The take is kept and reported only after stop succeeds. stop throws when no
                // audio was captured, for example right after start, and then nothing is added.
                records.add(currentRecord);
                if (listener != null)
                    listener.onRecordSaved(currentRecord.getRecordedFilePath());
            } catch (IllegalStateException e) {
                Log.e("DubRecordController", "stopRecord: " + ExceptionUtil.getStackTraceString(e));
            } catch (RuntimeException e) {
                Log.e("DubRecordController", "stopRecord: " + ExceptionUtil.getStackTraceString(e));
            } finally {
                recording = false;
            }
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public DubRecordController setListener(RecordCallback listener) {
        this.listener = listener;
        return this;
    }

    public List<DubRecordBean> getRecords() {
        return records;
    }

    public DubRecordController clearRecords() {
        FileUtils.deletePath(recordDir);
        records.clear();
        return this;
    }

    /**
     * 释放资源
     */
    public void release() {
        // stop throws IllegalStateException when the recorder is not running; it is caught so that
        // release still runs in the finally block.
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.reset();
            } catch (IllegalStateException e) {
                LogUtil.logWarn("DubRecordController", "release: " + ExceptionUtil.getStackTraceString(e));
            } finally {
                recorder.release();
            }
        }
        listener = null;
        recordView.setKPRecordCallBack(null);
    }

    public void pausePlayer() {
        if (player != null) {
            // wasPlaying is set whether the cue was playing or still preparing. The player is
            // released either way, so the cue cannot continue.
            if (player.isPlaying()) {
                player.pause();
                player.stop();
            }
            wasPlaying = true;
            player.release();
            player = null;
        }
    }

    public void resumePlayer() {
        if (wasPlaying) {
            // Posting defers show to the next pass of the calling thread's looper. new Handler()
            // needs that thread to have a looper, normally the main thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    recordView.show();
                }
            });
            wasPlaying = false;
        }
    }

    /**
     * Notified when the microphone starts and after a take has been saved, with the path of the
     * saved file.
     */
    public interface RecordCallback {
        void onRecordStart();

        void onRecordSaved(String recordFilePath);
    }

}
