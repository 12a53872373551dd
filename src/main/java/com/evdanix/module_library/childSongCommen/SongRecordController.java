/*
 * Runs a sing-along flow for a song screen as a state machine held in the mode field. It starts in
 * listen mode; switchToSingTogether opens a waiting dialog that fetches the accompaniment, and
 * optionally the original vocal. A countdown follows, then recording with a progress tick every
 * 200 ms. When playback completes, the recorded audio is concatenated and then mixed with the
 * accompaniment through FFmpeg before the flow returns to listen mode. When a stage finishes while
 * the activity is paused, mode records how far it got and onResume continues from there. The host
 * must forward onResume, onPause and onPlayComplete, set the callbacks before singing, and call
 * release at the end.
 */
package com.evdanix.module_library.childSongCommen;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evdanix.module_library.R;
import com.evdanix.module_library.retrofit.net.NetJudge;
import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_library.utils.FFmpegUtils;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.audio.AudioRecorder;
import com.evdanix.module_library.utils.audio.HeadsetUtils;
import com.frank.ffmpeg.FFmpegCmd;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 儿歌录制状态控制
 */
public class SongRecordController {

    private static final String TAG = "SongRecordController";

    /** 默认听儿歌模式 */
    private static final int MODE_LISTEN = 0;
    /** 一起唱开始 */
    private static final int MODE_SING_START = 1;
    /** 一起唱开始音乐加载完喽 */
    private static final int MODE_SING_MUSIC_LOADED = 2;
    /** 一起唱倒计时结束 */
    private static final int MODE_SING_COUNT_DOWN_COMPLETE = 3;
    /** 开始录音 */
    private static final int MODE_SING_START_RECORD = 4;
    /** 开始混音 */
    private static final int MODE_SING_START_CONCAT = 5;

    /**
     * Directory and URLs passed to the waiting dialog, which fetches the accompaniment and
     * original tracks.
     */
    private final String accompanyDir;
    private final String originalUrl;
    private final String originalDir;

    /**
     * Passed to the waiting dialog only once, when that dialog is first built.
     */
    private String accompanyUrl;
    /**
     * Built once in the constructor and registered or unregistered as the activity moves between
     * foreground and background.
     */
    private HeadsetReceiver headsetReceiver;
    private SongCallback songCallback;

    /**
     * Output names are stored with spaces replaced by underscores.
     */
    private String recordFileName;
    private String recordDir;
    private String mixFilePath;
    private RecordCallback recordCallback;
    /**
     * Created on the first showWaitingDialog call and reused after that, so its URLs and listeners
     * are fixed at that point.
     */
    private WaitingSingDialogFragment singDialog;
    private String originalPath;
    private RecordAnimationView recordView;
    private AppCompatActivity activity;
    private CountDownPop countDownDialog;
    private MixingDialogFragment mixingDialog;
    /**
     * Non-null only while the progress ticker runs; startRecording checks it so a second ticker is
     * never subscribed on top of a live one.
     */
    private io.reactivex.disposables.Disposable progressSubscription;

    /**
     * Optional; every use is null-checked.
     */
    private LifecycleCallback listenCallback;
    /**
     * Created on the first showExitDialog call; its title and content are reset on each show
     * according to the status code.
     */
    private AlertDialogFragment exitDialog;
    /** 当前所处模式 */
    private int mode = MODE_LISTEN;
    /**
     * False between onPause and onResume; the download and countdown completions read it to decide
     * whether to advance now or leave the stage in mode for onResume.
     */
    private boolean inFront = true;
    /**
     * Set by the waiting dialog's completion and used by mixAudio as the backing track.
     */
    private String accompanyPath;
    /**
     * Keeps register and unregister paired, so the constructor followed by onResume registers the
     * receiver only once.
     */
    private boolean receiverRegistered = false;
    /**
     * When true, a successful mix returns to listen mode without cancelling the recording.
     */
    private boolean returnToListen = true;
    /**
     * Last known wired headset state, seeded when the receiver registers and updated only on real
     * changes.
     */
    private boolean headsetPlugged = true;

    /**
     * @param activity         activity
     * @param recordView       录音条
     * @param mixFilePath      混合文件路径
     * @param recordFileName   录音文件名
     * @param recordDir        录音目录
     * @param accompanyUrl     伴奏音乐URL
     * @param accompanyDir     伴奏音乐目录
     * @param originalUrl      原唱url
     * @param originalDir      原唱目录
     * @param downOriginalSong 是否下载原唱
     */
    public SongRecordController(AppCompatActivity activity, RecordAnimationView recordView,
      final String mixFilePath, final String recordFileName, final String recordDir,
      String accompanyUrl,
      final String accompanyDir, String originalUrl, final String originalDir,
      boolean downOriginalSong) {
        this.activity = activity;
        this.recordView = recordView;
        // A name such as "my song.m4a" is stored as "my_song.m4a"; the URL and directory arguments
        // are kept as given.
        this.mixFilePath = mixFilePath.replace(" ", "_");
        this.recordFileName = recordFileName.replace(" ", "_");
        this.recordDir = recordDir.replace(" ", "_");
        headsetReceiver = new HeadsetReceiver();
        // Registering here needs a live activity; the flag makes the later onResume registration a
        // no-op.
        registerHeadsetReceiver();
        this.accompanyUrl = accompanyUrl;
        this.accompanyDir = accompanyDir;
        this.originalUrl = originalUrl;
        this.originalDir = originalDir;
        // The field's initializer at the bottom of the class runs before this body, so this
        // assignment is the value that sticks.
        this.downOriginalSong = downOriginalSong;
        // These logs print the raw parameters, so the paths appear with their spaces rather than
        // the underscored values stored above.
        LogUtil.logInfo(TAG, "mixFilePath is " + mixFilePath);
        LogUtil.logInfo(TAG, "recordFileName is " + recordFileName);
        LogUtil.logInfo(TAG, "recordDir is " + recordDir);
        LogUtil.logInfo(TAG, "mixFilePath is " + mixFilePath);
        LogUtil.logInfo(TAG, "accompanyMusicUrl is " + accompanyUrl);
        LogUtil.logInfo(TAG, "accompanyMusicDir is " + accompanyDir);
        LogUtil.logInfo(TAG, "originalMusicUrl is " + originalUrl);
        LogUtil.logInfo(TAG, "originalMusicDir is " + originalDir);
        LogUtil.logInfo(TAG, "downOriginalSong is " + this.downOriginalSong);
    }

    private boolean isInFront() {
        return inFront;
    }

    private void setInFront(boolean inFront) {
        this.inFront = inFront;
    }

    /**
     * Also true again after any return through backToListenMode, including after download failure
     * and after a mix.
     */
    public boolean isListenMode() {
        return mode == MODE_LISTEN;
    }

    /**
     * Must be set before switchToSingTogether, since the sing flow calls it without a null check.
     */
    public void setSongCallback(SongCallback songCallback) {
        this.songCallback = songCallback;
    }

    /**
     * 注册耳机状态广播接收者
     */
    private void registerHeadsetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);//有线耳机
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");//蓝牙耳机
        // The filter is rebuilt each time but registered only when not already registered, and
        // headsetPlugged is refreshed only at that moment.
        if (!receiverRegistered) {
            headsetPlugged = HeadsetUtils.isWiredHeadsetConnected(activity);
            activity.registerReceiver(headsetReceiver, filter);
            receiverRegistered = true;
        }
    }

    public void setReturnToListen(boolean returnToListen) {
        this.returnToListen = returnToListen;
    }

    /**
     * 切换到 一起唱
     */
    public void switchToSingTogether() {
        LogUtil.logInfo(TAG, "switchToSingTogether");
        // Only listen mode can start singing, so repeated taps during any sing stage are logged
        // and ignored.
        if (mode != MODE_LISTEN) {
            LogUtil.logWarn(TAG, "onClick: 已经处在一起唱模式:" + mode);
            return;
        }
        mode = MODE_SING_START;
        songCallback.onSingStart();
        showWaitingDialog();
    }

    /**
     * 展示等待弹窗
     */
    private void showWaitingDialog() {
        if (singDialog == null) {
            singDialog = WaitingSingDialogFragment
              .newInstance(activity, accompanyUrl, accompanyDir, originalUrl, originalDir,
                downOriginalSong);
            // The first listener receives both file paths; the Runnable runs when the
            // accompaniment download fails.
            singDialog.setListeners(new WaitingSingDialogFragment.MixCompleteListener() {
                @Override
                public void onComplete(String accompanyPath1,
                  String originalPath1) {
                    LogUtil.logInfo(TAG, "down music success");
                    accompanyPath = accompanyPath1;
                    originalPath = originalPath1;
                    LogUtil.logInfo(TAG, "accompany music file path is: " + accompanyPath);
                    LogUtil.logInfo(TAG, "original music file path is: " + originalPath);
                    // If the files arrive while the activity is in the background, the stage is
                    // parked as MODE_SING_MUSIC_LOADED and onResume calls prepareSinging.
                    if (!isInFront()) {
                        mode = MODE_SING_MUSIC_LOADED;
                    } else {
                        prepareSinging();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    LogUtil.logInfo(TAG, "down accompany music fail");
                    singDialog.dismiss();
                    // Stops the cue started below before returning; true for back2LastActivity
                    // asks the host to leave the page, not just the sing mode.
                    MusicPlayer.getInstance().release();
                    backToListenMode(true, true);
                }
            });
        }
        // A cue clip plays every time the waiting dialog is shown, not only the first time.
        MusicPlayer.getInstance().play(activity, "a1_v42");
        singDialog.show();
    }

    /**
     * 准备唱歌
     */
    private void prepareSinging() {
        // Paths go to the host before the countdown starts, so it can prepare playback in time for
        // recording.
        songCallback.onMusicReady(accompanyPath, originalPath);
        startCountdown();
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        LogUtil.logInfo(TAG, "start countdown");
        // Closes the waiting dialog if it is still up, so only the countdown is visible.
        if (singDialog != null && singDialog.isShown()) {
            singDialog.dismiss();
        }
        if (countDownDialog == null) {
            countDownDialog = new CountDownPop(activity);
            // The finish listener is attached once; a later countdown reuses the same dialog and
            // listener.
            countDownDialog.setOnCountDownFinish(new Runnable() {
                @Override
                public void run() {
                    // Same deferral as the download: in the background the stage becomes
                    // MODE_SING_COUNT_DOWN_COMPLETE and onResume calls startRecording.
                    if (!isInFront()) {
                        LogUtil.logInfo(TAG, "count down finish but not in front");
                        mode = MODE_SING_COUNT_DOWN_COMPLETE;
                    } else {
                        LogUtil.logInfo(TAG, "count down finish and in front");
                        startRecording();
                    }
                }
            });
        }
        countDownDialog.show();
        countDownDialog.startCountDown();
    }

    /**
     * 开始录音和进度条
     */
    private void startRecording() {
        // This only shows the record bar and starts progress ticks; the recorder itself starts
        // through showRecordAnimation.
        songCallback.onRecordStart();
        recordView.setVisibility(View.VISIBLE);
        mode = MODE_SING_START_RECORD;
        if (progressSubscription == null) {
            // Ticks are produced on an io thread and delivered on the main thread;
            // onBackpressureDrop discards ticks the main thread has not taken yet instead of
            // queueing them.
            progressSubscription = Flowable
              .interval(200L, TimeUnit.MILLISECONDS)
              .onBackpressureDrop()
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(new Consumer() {
                  @Override
                  public void accept(Object tick) {
                      // The ticker stops itself: once mode leaves MODE_SING_START_RECORD, for
                      // example after backToListenMode, the next tick (within about 200 ms)
                      // disposes it and clears the field.
                      if (mode != MODE_SING_START_RECORD) {
                          progressSubscription.dispose();
                          progressSubscription = null;
                      } else {
                          songCallback.onProgress();
                          LogUtil.logInfo("update progress", "update progress");
                      }
                  }
              });
        }
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    /**
     * 展示录音
     */
    public void showRecordAnimation() {
        // Starts recording into the underscored directory and file name from the constructor.
        recordView.startRecording(recordDir, recordFileName);
    }

    /**
     * 请求切换回听儿歌模式
     */
    public void requestListenMode() {
        // Status 2 selects the "go back / recording not finished" wording.
        showExitDialog(2);
    }

    /**
     * 提示用户是否继续录制或者退出
     *
     * @param status 状态码
     */
    public void showExitDialog(int status) {
        // Pauses the host's recording and the record bar before asking; status 1 selects the
        // headset wording, 2 the back wording, and any other value keeps the previous text.
        LogUtil.logInfo(TAG, "ackSwitchToListenMode");
        //判断状态
        if (mode == MODE_LISTEN) {
            LogUtil.logWarn(TAG, "已经处在听儿歌模式");
            return;
        }
        // During concatenation and mixing the flow cannot be interrupted, so no dialog is shown
        // and nothing is paused.
        if (mode == MODE_SING_START_CONCAT) {
            LogUtil.logWarn(TAG, "已经在混合音频，无法切换到听儿歌");
            return;
        }
        LogUtil.logInfo(TAG, "pauseRecord");
        recordCallback.onPauseRecord();
        recordView.pauseRecording();
        if (exitDialog == null) {
            // The first listener handles the exit button and the second the continue button; both
            // check mode again because mode may have changed while the dialog was open.
            exitDialog = AlertDialogFragment
              .create(activity, R.layout.lib_dialog_record_song_exit,
                activity.getString(R.string.lib_exit),
                activity.getString(R.string.lib_continue),
                new AlertDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onClick(AlertDialogFragment dialog) {
                        if (mode == MODE_SING_START_CONCAT) {
                            LogUtil.logWarn(TAG, "已经在混合音频，无法cancelRecord");
                            return;
                        }
                        LogUtil.logInfo(TAG, "cancelRecord");
                        dialog.close();
                        // Returns with cancelRecord true, then discards the record bar's
                        // recording.
                        backToListenMode(true, false);
                        recordView.cancelRecording();
                    }
                }, new AlertDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onClick(AlertDialogFragment dialog) {
                        if (mode == MODE_SING_START_CONCAT) {
                            LogUtil.logWarn(TAG, "已经在混合音频，无法continueRecord");
                            return;
                        }
                        LogUtil.logInfo(TAG, "continueRecord");
                        dialog.close();
                        // Resumes both the host's recording and the record bar, undoing the two
                        // pauses done before the dialog was shown.
                        recordCallback.onContinueRecord();
                        recordView.resumeRecording();
                    }
                });
        }
        // Text is set on every call, so a dialog first shown for a headset unplug shows the back
        // wording when it is later opened by requestListenMode.
        if (status == 1) {
            exitDialog.setTitle(activity.getString(R.string.lib_ask));
            exitDialog.setContent(activity.getString(R.string.lib_record_if_continue));
        } else if (status == 2) {
            exitDialog.setTitle(activity.getString(R.string.lib_ask_back));
            exitDialog.setContent(activity.getString(R.string.lib_record_not_finish));
        }
        exitDialog.show();
    }

    /**
     * 隐藏退出弹窗
     */
    private void dismissExitDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    /**
     * 回到听儿歌模式
     *
     * @param cancelRecord      是否停止录音
     * @param back2LastActivity 是否回到上一个页面
     */
    private void backToListenMode(boolean cancelRecord, boolean back2LastActivity) {
        // Setting mode first stops the progress ticker on its next tick and puts the headset
        // receiver back into passive tracking; recordCallback must already be set.
        LogUtil.logInfo(TAG, "back to listen song mode");
        mode = MODE_LISTEN;
        recordCallback.onBackToListen(cancelRecord, back2LastActivity);
    }

    /**
     * 音频播放完成
     */
    public void onPlayComplete() {
        // Completion while recording starts concatenation; completion in listen mode is forwarded;
        // in waiting, countdown or concat modes it is ignored.
        if (mode == MODE_SING_START_RECORD) {
            LogUtil.logInfo(TAG, "sing complete");
            concatRecording();
        } else if (mode == MODE_LISTEN) {
            Log.i(TAG, "listen complete");
            songCallback.onListenComplete();
        }
    }

    /**
     * 拼接音频
     */
    private void concatRecording() {
        // Mode moves to concat before anything else, so the exit dialog and headset handling
        // refuse to interrupt from here on.
        dismissExitDialog();
        mode = MODE_SING_START_CONCAT;
        songCallback.onConcatStart();
        // The listener is installed before the ticker is disposed and the record bar's recording
        // is cancelled and hidden at the end of this method.
        recordView.setContactAudioListen(new AudioRecorder.RecordCallback() {
            long startTime;

            @Override
            public void onStart() {
                // 开始拼接
                startTime = System.currentTimeMillis();
                LogUtil.logInfo(TAG, "concat audio begin");
                showMixingDialog(true);
            }

            @Override
            public void onFinish(int code, File file) {
                // Duration is logged in whole seconds by integer division, so 2500 ms prints as 2.
                LogUtil.logInfo(TAG, "concat duration :" + (System.currentTimeMillis() - startTime) / 1000);
                // Code 0 means success; any other code shows the failure dialog.
                if (code == 0) {
                    // 拼接成功
                    String contactFilePath = file.getAbsolutePath();
                    Log.i(TAG, "concat audio success :" + contactFilePath);
                    mixAudio(contactFilePath);

                } else {
                    // 拼接失败
                    Toast.makeText(activity, "录音拼接失败", android.widget.Toast.LENGTH_SHORT).show();
                    LogUtil.logInfo(TAG, "contact audio fail");
                    dismissMixingDialog();
                    // Retry calls concatRecording again, which installs a fresh listener; back
                    // returns to listen mode and cancels the recording.
                    final MixingFailedDialogFragment dialog = MixingFailedDialogFragment.create(activity);
                    dialog.setRetryCallback(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            concatRecording();
                        }
                    });
                    dialog.setBackCallback(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            backToListenMode(true, false);
                        }
                    });
                    dialog.show();
                }
            }
        });
        if (progressSubscription != null) {
            progressSubscription.dispose();
            progressSubscription = null;
        }
        recordView.cancelRecording();
        recordView.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示混音弹窗
     *
     * @param playCue 是否播放音频提示语
     */
    public void showMixingDialog(boolean playCue) {
        // Created lazily and reused; playCue is true when concatenation begins and false on the
        // retry path of showMixingFailedDialog.
        if (mixingDialog == null) {
            mixingDialog = MixingDialogFragment.create(activity);
        }
        mixingDialog.show();
        if (playCue) {
            MusicPlayer.getInstance().play(activity, "a1_v43");
        }
    }

    /**
     * 隐藏混音弹窗
     */
    public void dismissMixingDialog() {
        if (mixingDialog != null) {
            mixingDialog.dismiss();
        }
    }

    /**
     * 合并音频
     *
     * @param recordedPath 录音文件文件路径
     */
    private void mixAudio(final String recordedPath) {
        File mixFile = new File(mixFilePath);
        // Creates the output folder first so FFmpeg can write the mixed file into it.
        if (!mixFile.getParentFile().exists()) {
            mixFile.getParentFile().mkdirs();
        }
        String backingPath = accompanyPath;
        LogUtil.logInfo(TAG, "mix " + recordedPath + "|" + backingPath + "|" + mixFilePath);
        // Mixes the recording with the accompaniment path saved from the download step; a null
        // command ends the method with no callback.
        String[] command = FFmpegUtils.buildMergeCommand(recordedPath, backingPath, mixFilePath);
        if (command == null) {
            return;
        } else {
            // The listener may run off the main thread, so both outcomes hop to the main thread
            // with Flowable.just before touching dialogs or callbacks.
            FFmpegCmd.execute(command, new FFmpegCmd.OnHandleListener() {
                long startTime;

                @Override
                public void onBegin() {
                    startTime = System.currentTimeMillis();
                    LogUtil.logInfo(TAG, "begin mix audio");
                }

                @Override
                public void onEnd(int retCode) {
                    LogUtil.logInfo(TAG, "mix duration:" + (System.currentTimeMillis() - startTime) / 1000);
                    if (retCode == 0) {
                        //混音成功
                        LogUtil.logInfo(TAG, "mix audio success");
                        // 切换到主线程
                        Flowable.just("").onBackpressureDrop()
                          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                          .subscribe(new Consumer() {
                              @Override
                              public void accept(Object value) {
                                  // recordCallback is non-null until release, so this checks that
                                  // the controller is still live; when it is null but the activity
                                  // remains, the page is closed and the state is reported.
                                  if (recordCallback != null) {
                                      // 混音完成
                                      songCallback.onMixed(mixFilePath);
                                      // The mix keeps the recording, so it goes back with
                                      // cancelRecord false and only when returnToListen allows it.
                                      if (returnToListen) {
                                          backToListenMode(false, false);
                                      }
                                  } else if (activity != null) {
                                      // 状态异常，关闭页面
                                      activity.finish();
                                      ExceptionUtil.report(new Exception("status error when mix complete"));
                                  }
                              }
                          });
                    } else {
                        LogUtil.logWarn(TAG, "mix audio fail");
                        // 切换到主线程
                        Flowable.just("").onBackpressureDrop()
                          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                          .subscribe(new Consumer() {
                              @Override
                              public void accept(Object value) {
                                  dismissMixingDialog();
                                  final MixingFailedDialogFragment dialog = MixingFailedDialogFragment.create(activity);
                                  dialog.setRetryCallback(new Runnable() {
                                      @Override
                                      public void run() {
                                          dialog.dismiss();
                                          // Retry reruns the FFmpeg mix on the same recorded file
                                          // without concatenating again.
                                          mixAudio(recordedPath);
                                      }
                                  });
                                  dialog.setBackCallback(new Runnable() {
                                      @Override
                                      public void run() {
                                          dialog.dismiss();
                                          backToListenMode(true, false);
                                      }
                                  });
                                  dialog.show();
                              }
                          });
                    }
                }
            });
        }
    }

    public void setListenCallback(LifecycleCallback listenCallback) {
        this.listenCallback = listenCallback;
    }

    /**
     * Activity onResume
     */
    public void onResume() {
        // Re-registers the headset receiver and marks the activity as in front, then resumes
        // whichever stage was parked while in the background.
        LogUtil.logInfo(TAG, "onActivityOnResume");
        //注册耳机状态监听
        registerHeadsetReceiver();
        setInFront(true);
        if (mode == MODE_LISTEN) {
            LogUtil.logInfo(TAG, "resume when listen");
            if (listenCallback != null) {
                listenCallback.onResume2();
            }
        } else if (mode == MODE_SING_START) {
            LogUtil.logInfo(TAG, "resume when sing waiting");
        } else if (mode == MODE_SING_MUSIC_LOADED) {
            LogUtil.logInfo(TAG, "resume when waiting finish");
            prepareSinging();
        } else if (mode == MODE_SING_COUNT_DOWN_COMPLETE) {
            LogUtil.logInfo(TAG, "resume when down finish");
            startRecording();
        } else if (mode == MODE_SING_START_RECORD && !(exitDialog != null && exitDialog.isShown())) {
            LogUtil.logInfo(TAG, "resume when sing");
            requestListenMode();
        } else if (mode == MODE_SING_START_CONCAT) {
            LogUtil.logInfo(TAG, "resume when sing mixing");
        } else {
            LogUtil.logInfo(TAG, "resume when unknown mode " + mode);
        }
    }

    /**
     * Activity onPause
     */
    public void onPause() {
        LogUtil.logInfo(TAG, "onActivityOnPause");
        // Unregisters only if registered, so a second onPause, or an onPause after the constructor
        // without onResume, stays balanced.
        if (receiverRegistered) {
            activity.unregisterReceiver(headsetReceiver);
            receiverRegistered = false;
        }
        setInFront(false);
        // Only the record bar is paused here; the host's onPauseRecord is called later by
        // requestListenMode when the activity resumes during recording.
        recordView.pauseRecording();
        if (listenCallback != null) {
            listenCallback.onPause2();
        }
    }

    /**
     * 展示混音失败业务弹窗
     *
     * @param retryAction 重试
     * @param backAction  返回
     * @return dialog
     */
    public MixingFailedDialogFragment showMixingFailedDialog(final Runnable retryAction,
      final Runnable backAction) {
        // A failure dialog the host can show for its own operations, separate from the internal
        // concat and mix failure dialogs above.
        final MixingFailedDialogFragment dialog = MixingFailedDialogFragment.create(activity);

        dialog.setRetryCallback(new Runnable() {
            @Override
            public void run() {

                // 判断有无网络
                if (!NetJudge.isNetworkAvailable(activity)) {
                    ToastUtils.showLong(activity, activity.getString(R.string.lib_no_net));
                } else {
                    if (retryAction != null) {
                        retryAction.run();
                    }
                    showMixingDialog(false);
                    dialog.dismiss();
                }
            }
        });
        dialog.setBackCallback(new Runnable() {
            @Override
            public void run() {
                // The host's back action runs first, then the flow returns to listen mode with the
                // recording cancelled.
                if (backAction != null) {
                    backAction.run();
                }
                dialog.dismiss();
                backToListenMode(true, false);
            }
        });
        dialog.show();
        return dialog;
    }


    /**
     * Drops callbacks and the activity, and stops the ticker. The headset receiver is unregistered
     * by onPause, not here. A mix that finishes after this finds recordCallback and activity both
     * null, so its completion does nothing.
     */
    public void release() {
        Log.i(TAG, "release: resource");

        songCallback = null;
        recordCallback = null;
        listenCallback = null;
        activity = null;

        if (progressSubscription != null) {
            progressSubscription.dispose();
            progressSubscription = null;
        }

        if (recordView != null) {
            recordView.release();
        }
    }

    /**
     * In a sing run the calls come as onSingStart, onMusicReady, onRecordStart, onProgress every
     * 200 ms, onConcatStart, then onMixed; onListenComplete comes only in listen mode.
     */
    public interface SongCallback {
        void onSingStart();

        void onMusicReady(String accompanyPath, String originalPath);

        void onRecordStart();

        void onProgress();

        void onListenComplete();

        void onConcatStart();

        void onMixed(String mixFilePath);
    }

    /**
     * onBackToListen carries whether the recording should be discarded and whether the host should
     * leave the page.
     */
    public interface RecordCallback {
        void onBackToListen(boolean cancelRecord, boolean back2LastActivity);

        void onPauseRecord();

        void onContinueRecord();
    }

    /**
     * onResume2 is forwarded only in listen mode, while onPause2 is forwarded in every mode.
     */
    public interface LifecycleCallback {
        void onResume2();

        void onPause2();
    }

    /**
     * Declared here but initialized before the constructor body runs, which then overwrites it.
     */
    private boolean downOriginalSong = false;

    /**
     * Registered as an inner class so it can read and change the controller's mode and
     * headsetPlugged directly.
     */
    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // In listen mode only the wired state is tracked; headset changes are acted on during
            // the sing flow.
            if (mode != MODE_LISTEN) {
                LogUtil.logInfo("HeadSetBroadcastReceive", "收到广播:" + intent.getAction());
                // Status -1 means no change, 0 disconnected and 1 connected; only 0 has any effect
                // below.
                int status = -1;
                String action = intent.getAction();
                if ((Intent.ACTION_HEADSET_PLUG).equals(action)) {
                    if (intent.hasExtra("state")) {
                        int state = intent.getIntExtra("state", -1);
                        // Wired events count only on a real transition, so a repeated unplug
                        // broadcast (state 0 while already unplugged) leaves status at -1.
                        if (state == 1 && !headsetPlugged) {
                            headsetPlugged = true;
                            status = 1;
                            LogUtil.logInfo("HeadSetBroadcastReceive", "有限耳机连接状态变化: 插入耳机");
                        } else if (state == 0 && headsetPlugged) {
                            headsetPlugged = false;
                            status = 0;
                            LogUtil.logInfo("HeadSetBroadcastReceive", "有限耳机连接状态变化: 拔出耳机");
                        }
                    }
                } else if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                    if (intent.hasExtra(BluetoothProfile.EXTRA_STATE)) {
                        // Bluetooth states are not compared with earlier ones; every disconnect
                        // broadcast gives status 0, and intermediate states such as connecting are
                        // ignored.
                        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, Integer.MIN_VALUE);
                        LogUtil.logInfo("HeadSetBroadcastReceive", state + "");
                        switch (state) {
                            case BluetoothProfile.STATE_CONNECTED:
                                status = 1;
                                LogUtil.logInfo("HeadSetBroadcastReceive", "；蓝牙耳机连接上了");
                                break;
                            case BluetoothProfile.STATE_DISCONNECTED:
                                status = 0;
                                LogUtil.logInfo("HeadSetBroadcastReceive", "蓝牙耳机断开连接");
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Only a disconnect during recording prompts the user, with the headset wording
                // (status 1); disconnects in other sing stages are only logged.
                if (status == 0) {
                    if (mode == MODE_SING_START_RECORD) {
                        showExitDialog(1);
                        Log.i("HeadSetBroadcastReceive", "pull headset when sing together");
                    }
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.hasExtra("state")) {
                // In listen mode the wired state is just recorded, for example state 1 sets
                // headsetPlugged to true, so a later unplug during recording counts as a
                // transition.
                headsetPlugged = intent.getIntExtra("state", -1) == 1;
            }
        }
    }
}
