/*
 * Plays a dubbing video with its subtitle clips, records the user's voice over each clip, mixes
 * the recordings into the video with FFmpeg, uploads the result to COS and saves the study record.
 * The flow runs in order: the presenter loads the detail, then the user watches (PLAYING), dubs
 * (DUBBING), and the video-end callback triggers mixing (MIXING). Mixing chains one FFmpeg run per
 * recording, then credential request, upload and save. A one-second timer reads the player
 * position to show clip words and to start each recording. Presenter callbacks arrive through the
 * DubRecordView methods, several of which only finish the screen or show a retry dialog.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import com.evdanix.module_library.anim.FrameAnimationView;
import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.bean.COSCredentialBean;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.download.Callback;
import com.evdanix.module_library.media.builder.PlayerConfigBuilder;
import com.evdanix.module_library.media.controller.PlayerControllerUI;
import com.evdanix.module_library.media.adapter.OnStatePlayerAdapter;
import com.evdanix.module_library.media.adapter.PlayerInfo;
import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_library.utils.DensityUtil;
import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_library.utils.FFmpegUtils;
import com.evdanix.module_library.utils.FileNameUtils;
import com.evdanix.module_library.utils.FileUtils;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.RxBus;
import com.evdanix.module_library.utils.TimeUtils;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.XorCipher;
import com.evdanix.module_library.utils.cos.CosUploadKt;
import com.evdanix.module_library.utils.openMouthUtil.ExperienceCourseLearnTimeRecorderKt;
import com.evdanix.module_library.utils.openMouthUtil.OpenMouthRecorderKt;
import com.evdanix.module_library.widget.LibRecordView;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.UnitSelect.role_info.LearnPartnerInfo;
import com.evdanix.module_maincourse.Unit.UnitSelect.role_info.UnitPlayMode;
import com.evdanix.module_maincourse.Unit.UnitSelect.view.LearnPartnerController;
import com.evdanix.module_maincourse.kidsPlay.bean.DubDetailBean;
import com.evdanix.module_maincourse.kidsPlay.bean.DubRecordBean;
import com.evdanix.module_maincourse.kidsPlay.bean.SaveRecordSuccBean;
import com.evdanix.module_maincourse.kidsPlay.model.IndexedName;
import com.evdanix.module_maincourse.kidsPlay.presenter.DubDetailPresenter;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.DubRecordView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.DubDetailMixAudioVideo;
import com.evdanix.module_maincourse.kidsPlay.view.customView.DubDetailMixFailDialog;
import com.evdanix.module_maincourse.kidsPlay.view.customView.DubRecordController;
import com.evdanix.module_maincourse.kidsPlay.view.customView.ExitNoticeView;
import com.evdanix.module_maincourse.kidsPlay.view.customView.KPLoadingDialog;
import com.evdanix.module_maincourse.kidsPlay.view.customView.ViewFactory;
import com.frank.ffmpeg.FFmpegCmd;
import com.tencent.cos.xml.model.object.PutObjectRequest;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Screen presenter host; `model` is the DubDetailPresenter created from setModel, and this
 * activity passes itself as the callback view for its requests.
 */
public class DubDetailActivity extends APresenter<DubDetailPresenter> implements DubRecordView {

    /**
     * Working directory for the intermediate mixTempN.mp4 files; it is deleted in doCreate and
     * recreated in startMixing.
     */
    private final String avMixDir = StoragePaths.avMixDir;

    /**
     * Drives what the progress timer, the video-end callback, onStop and the back key do; it only
     * moves PLAYING to DUBBING to MIXING, or back to PLAYING via onWatchOriginal.
     */
    enum PlayState {
        PLAYING, DUBBING, MIXING
    }

    /**
     * Created on first mix and reused; its progress steps are 0 mixing, 1 requesting credentials,
     * 2 uploading, 3 saving the record.
     */
    private DubDetailMixAudioVideo mixDialog;
    private FrameAnimationView voiceWaveView;
    private PlayerControllerUI playerView;
    private DubRecordController voiceRecorder;
    private LibRecordView recordView;
    private TextView sentenceTextView;
    private DubDetailActivity.PlayState state = DubDetailActivity.PlayState.PLAYING;

    private int userDubId;

    private int unitId;
    private int levelId;
    private boolean isExperienceCourse;
    private boolean isFromCollection;

    /**
     * One-second polling subscription; only one is kept, and any previous one is disposed before a
     * new one is assigned.
     */
    private io.reactivex.disposables.Disposable progressDisposable;
    private KPLoadingDialog loadingDialog;
    private int mixCounter = 0;  // 录音文件序号
    private boolean wasPlayingBeforeExit = false;  // 退出前的播放状态
    private boolean wasPlayingOnPause = false;  // onPause()前的播放状态
    private boolean isInBackground = false;
    private String audioPath;
    private int currentClipIndex;  // 当前合成的视频片段索引
    private String currentVideoPath;  // 当前用于合成的视频路径
    private String finalVideoPath;  // 最终合成的视频路径
    /**
     * Set only after a successful upload to the COS object key, and sent both to saveStudyRecord
     * and in the RxBus event.
     */
    private String uploadedUrl;
    /**
     * Seconds summed from each onResume to the following onPause, reported in onDestroy.
     */
    private long totalBackgroundTime;
    private long resumeTime;
    /**
     * Set at the start of onDestroy so a late upload success does not start a save on a dead
     * screen.
     */
    private boolean isDestroyed = false;
    private String title;

    /**
     * Clip list from the detail bean; the timer iterates it, so the timer must not tick before
     * showDubDetail has set it.
     */
    private List<DubDetailBean.VideoClipsBean> videoClips;
    private AudioManager audioManager;
    /**
     * Music-stream volume captured when a recording starts and restored when it is saved.
     */
    private int savedVolume = 0;

    /**
     * 开启配音界面
     */
    public static void start(Context context, int userDubId, int unitId, int levelId, boolean isExperienceCourse, boolean isFromCollection) {
        // The extra keys here must match the ones read in doCreate; missing ints default to -1 and
        // booleans to false there.
        Intent intent = new Intent(context, DubDetailActivity.class);
        intent.putExtra("UNIT_PLAY_DUB_ID", userDubId);
        intent.putExtra("UNIT_ID", unitId);
        intent.putExtra("LEVEL_ID", levelId);
        intent.putExtra("experienceCourse", isExperienceCourse);
        intent.putExtra("fromCollection", isFromCollection);
        context.startActivity(intent);
    }

    /**
     * Order matters: extras are read before initViews because the record view needs
     * isExperienceCourse, and the recorder is bound after recordView exists.
     */
    @Override
    protected void doCreate() {
        Intent intent = getIntent();
        userDubId = intent.getIntExtra("UNIT_PLAY_DUB_ID", -1);

        unitId = intent.getIntExtra("UNIT_ID", -1);
        levelId = intent.getIntExtra("LEVEL_ID", -1);
        isExperienceCourse = intent.getBooleanExtra("experienceCourse", false);
        isFromCollection = intent.getBooleanExtra("fromCollection", false);
        initViews();

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        voiceRecorder = new DubRecordController()
                .bindRecordView(recordView)
                .clearRecords()
                .setListener(new DubRecordController.RecordCallback() {
                    @Override
                    public void onRecordStart() {
                        // Mutes the music stream during recording so the video sound is not
                        // captured with the voice; the old level is kept for onRecordSaved.
                        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                        // Toggles the player that the progress loop stopped just before
                        // prepareRecord.
                        playerView.togglePlay();
                    }

                    @Override
                    public void onRecordSaved(String filePath) {
                        // Restores the level saved in onRecordStart; if saved is never called, the
                        // stream stays muted.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    }
                });

        // The loading dialog stays until showDubDetail dismisses it; its cancel callback aborts
        // the presenter download and closes the screen.
        loadingDialog = new KPLoadingDialog(this);
        loadingDialog.setCallBack(new Callback() {
            @Override
            public void callBack() {
                model.cancelDownload(); // 取消下载
                finish();
            }
        }).show();

        MusicPlayer.getInstance().play(this, "a1_v17_a1_v45");

        // 删除 合成缓存目录
        FileUtils.deletePath(avMixDir);

        // Result arrives in showDubDetail on success, or showLoading on failure.
        model.loadDubDetail(userDubId, this);
    }

    private void initViews() {
        recordView = (LibRecordView) get(R.id.kp_record_view);
        playerView = (PlayerControllerUI) get(R.id.playVideoView);
        sentenceTextView = (TextView) get(R.id.sentence_textview);
        voiceWaveView = (FrameAnimationView) get(R.id.voice_wave);
        recordView.setIsExperienceCourse(isExperienceCourse);
        get(R.id.back).setOnClickListener(this);

        initVideoPlayer();
    }

    /**
     * Configures the player with all built-in chrome hidden and hooks its state and button
     * callbacks into the dub flow.
     */
    private void initVideoPlayer() {
        // 设置视频圆角
        playerView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int selfHeight = playerView.getHeight();
                // Corner radius is height/40 in integer math, passed as dp; a 400 px tall view
                // gives dp2px(10), and any height under 40 gives a square corner.
                outline.setRoundRect(new Rect(0, 0, playerView.getWidth(), selfHeight), DensityUtil.dp2px(DubDetailActivity.this, selfHeight / 40));
            }
        });
        playerView.setClipToOutline(true);
        playerView.setPlayerParam(PlayerConfigBuilder
                .create()
                .setActivity(this)
                .setShowProgress(false)
                .setCaptionSwitchEnabled(false)
                .setShowTitle(false)
                .setShowBackButton(false)
                .setShowBottomBar(false)
                .setTitle("type_dub_detail_complete")
                .setStateAdapter(new OnStatePlayerAdapter() {
                    // Ensures the timer is created once per playback session; reset only when the
                    // video-end callback disposes a running timer.
                    private boolean prepareNeeded = true;

                    // Acts as the video-end handler: stops the timer, clears the wave and
                    // subtitle, and in DUBBING starts mixing all recordings.
                    @Override
                    public void onFullScreenChanged(boolean isFullscreen) {
                        super.onFullScreenChanged(isFullscreen);
                        LogUtil.logInfo(TAG, "onEnd");
                        if (progressDisposable != null) {
                            progressDisposable.dispose();
                            progressDisposable = null;
                            // Reset only inside this branch, so a second call with no timer leaves
                            // prepareNeeded false.
                            prepareNeeded = true;
                        }
                        voiceWaveView.reset();
                        sentenceTextView.setText("");
                        // Mixing starts only from DUBBING; after watching the original, the video
                        // end simply clears the UI.
                        if (state == PlayState.DUBBING) {
                            startMixing();
                        }
                    }

                    @Override
                    public void onPlayStateChanged(boolean paused) {
                        super.onPlayStateChanged(paused);
                        Log.i(TAG, "onPlayPrepare:");
                        // The first play-state change after setup or after a video end starts the
                        // polling timer; later pause/resume changes do nothing here.
                        if (prepareNeeded) {
                            prepareNeeded = false;
                            if (progressDisposable != null) {
                                progressDisposable.dispose();
                                progressDisposable = null;
                            }
                            // Ticks each second on an io thread and delivers on the main thread,
                            // with drops under backpressure, so UI calls inside are safe to make.
                            progressDisposable = Flowable.interval(1L, TimeUnit.SECONDS).onBackpressureDrop()
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        // Word shown on the previous tick that matched a clip,
                                        // used to stop the wave once the subtitle window is left.
                                        private String lastWord;

                                        @Override
                                        public void accept(Long aLong) {
                                            updateProgress(aLong);
                                        }

                                        public void updateProgress(Long aLong) {
                                            // The timer may outlive the views; it exits without
                                            // work if the player is gone.
                                            if (playerView == null) return;
                                            long currentTime = playerView.getVideoCurrentMillions();
                                            String word = "";

                                            // 根据播放状态分发处理
                                            if (state == PlayState.PLAYING) {
                                                // ====== 播放状态处理 ======
                                                // 查找当前活跃的视频片段
                                                for (DubDetailBean.VideoClipsBean clip : videoClips) {
                                                    int timeDuration = clip.getShowTime();
                                                    // Each clip's window is [start, start + showTime] in
                                                    // milliseconds, both ends inclusive; a clip starting
                                                    // at 5000 with showTime 3000 matches from 5000 to
                                                    // 8000 ms.
                                                    int startTime = TimeUtils.parseDurationMillis(clip.getSuspensionTime());

                                                    if (currentTime >= startTime && currentTime <= startTime + timeDuration) {
                                                        word = clip.getWord();
                                                        lastWord = word;
                                                        // Wave animation only runs while the video plays, so
                                                        // a paused player in a window keeps the wave still.
                                                        if (playerView.isPlaying()) {
                                                            // 只有视频播放时才启动波形动画
                                                            voiceWaveView.start();
                                                        }
                                                        break;
                                                    }
                                                }

                                                // Leaving a clip window after a word was shown
                                                // resets the wave; lastWord is not cleared, so the
                                                // reset repeats every empty tick.
                                                if (!TextUtils.isEmpty(lastWord) && TextUtils.isEmpty(word)) {
                                                    voiceWaveView.reset();
                                                }

                                                // 更新UI
                                                sentenceTextView.setText(word);
                                                LogUtil.logInfo("update progress", word);
                                            } else if (state == PlayState.DUBBING) {
                                                // ====== 配音状态处理 ======
                                                // 查找需要录制新片段的时机
                                                for (DubDetailBean.VideoClipsBean clip : videoClips) {
                                                    int countdown = clip.getCountdown();
                                                    int duration = clip.getShowTime();
                                                    int startTime = TimeUtils.parseDurationMillis(clip.getSuspensionTime());

                                                    // Same inclusive window test as in PLAYING; the
                                                    // first matching clip wins because of the break.
                                                    if (currentTime >= startTime && currentTime <= startTime + duration) {
                                                        word = clip.getWord();

                                                        // 检查是否允许新录制
                                                        boolean canRecordNew = !clip.isRecorded() && !voiceRecorder.isRecording();
                                                        if (canRecordNew) {
                                                            // Marked before recording starts, so a failed or
                                                            // aborted recording is not retried on the next tick.
                                                            clip.setRecorded(true);
                                                            // File names are the title prefix plus a running
                                                            // counter, e.g. ...0.m4a then ...1.m4a; countdown is
                                                            // converted to whole seconds, so 3500 ms becomes 3.
                                                            playerView.stop(); // 暂停播放准备录音
                                                            // 启动录音并传递时间参数
                                                            voiceRecorder.prepareRecord(FileNameUtils.getRecordPathPrefix(title) + mixCounter++ + ".m4a", startTime, countdown / 1000);
                                                        }
                                                        break;
                                                    }
                                                }

                                                // 更新配音文字
                                                sentenceTextView.setText(word);
                                            }

                                        }
                                    });
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The wave is reset each time playback starts, so it never carries over
                        // from a previous clip.
                        voiceWaveView.reset();
                    }

                    @Override
                    public void onResumed() {
                        super.onResumed();
                    }
                })
                .setPlayer(new PlayerInfo() {

                    // Returns to PLAYING, so the timer shows words again instead of triggering
                    // recordings.
                    @Override
                    public void onWatchOriginal() {
                        super.onWatchOriginal();
                        state = PlayState.PLAYING; // 设置播放状态
                        playerView.pause();
                    }

                    @Override
                    public void onStartDubbing() {
                        super.onStartDubbing();
                        // State changes before playUrl, so the first timer ticks of the new
                        // playback already run the dubbing branch.
                        state = PlayState.DUBBING;
                        // Plays audioPath, the local source that mixing later uses as its first
                        // input.
                        playerView.playUrl("DubDetailActivity", audioPath);
                        playerView.unlock();
                    }

                    @Override
                    public void onExitClick() {
                        super.onExitClick();
                        finish();
                    }
                })
                .setCollectable(true)
                .setResizeMode(1)
                .setSourceType(-1)
                .build());

    }

    /**
     * Runs on the video end in DUBBING; it prepares the chain state and hands off to
     * mixAudioToVideo.
     */
    private void startMixing() {
        // 显示合成进度
        if (mixDialog == null) {
            mixDialog = ViewFactory.createMixAudioVideo(this);
        }
        mixDialog.show();
        mixDialog.setMixProgress(0);

        // 初始化合成参数
        FileUtils.ensureDir(StoragePaths.avMixDir);
        currentClipIndex = 0;
        // The mixing chain starts from the unmodified source; each pass replaces currentVideoPath
        // with its output.
        currentVideoPath = audioPath; // 从原始视频开始合成

        // 停止录音
        DubRecordController localRecorder = voiceRecorder;
        if (localRecorder != null && localRecorder.isRecording()) {
            localRecorder.stopRecording();
        }

        // 开始合成第一个片段
        mixAudioToVideo();
    }

    /**
     * Mixes one recording per call, recursing from the FFmpeg end callback; with three records the
     * inputs go source to mixTemp0 to mixTemp1 to mixTemp2, and the last output becomes the final
     * video.
     */
    private void mixAudioToVideo() {
        Log.i(TAG, "addAudioToVideo");
        state = DubDetailActivity.PlayState.MIXING;

        final List<DubRecordBean> records = voiceRecorder.getRecords();
        final DubRecordBean currentRecord;
        try {
            // Also covers zero recordings: index 0 on an empty list throws, so a dub with no
            // recordings ends with a failure toast and finish.
            currentRecord = records.get(currentClipIndex);
        } catch (IndexOutOfBoundsException e) {
            ToastUtils.showLong(this, "录音合成失败");
            ExceptionUtil.report(new Exception("录音合成失败"));
            finish();
            return;
        }
        // This local audioPath is the recorded clip file and shadows the field that holds the
        // source video.
        final String audioPath = currentRecord.getRecordedFilePath();
        // The index in the name keeps each pass's input and output on separate files.
        final String mixedOutputPath = avMixDir + File.separator + "mixTemp" + currentClipIndex + ".mp4";

        // Both the chain input and the recording must exist on disk before FFmpeg runs; otherwise
        // the screen closes.
        if (!new File(currentVideoPath).exists() || !new File(audioPath).exists()) {
            ToastUtils.showLong(this, "录音合成失败");
            ExceptionUtil.report(new Exception("录音或视频文件不存在"));
            finish();
            return;
        }

        // The recording is placed at its insert point via buildDelayMixCommand; the result code
        // comes back in onEnd.
        FFmpegCmd.execute(FFmpegUtils.buildDelayMixCommand(currentVideoPath, audioPath, currentRecord.getInsertPointTimeSecMill(), mixedOutputPath), new FFmpegCmd.OnHandleListener() {
            @Override
            public void onBegin() {
                LogUtil.logInfo(TAG, "mix audio and video start ");
            }

            @Override
            public void onEnd(int result) {
                // Any non-zero FFmpeg result aborts the whole chain; the toast uses the
                // application context.
                if (result != 0) {
                    ToastUtils.showLong(ApplicationProxy.getAppInstance(), "合成失败");
                    finish();

                    return;
                }
                // The next pass reads this pass's output, so the order of recordings is kept.
                currentVideoPath = mixedOutputPath; // 更新当前视频路径
                currentClipIndex++;

                LogUtil.logInfo(TAG, "mix audio and video end " + result);

                // currentClipIndex has already been incremented, so this compares the count of
                // finished passes with the record count.
                if (currentClipIndex >= records.size()) {
                    onMixComplete();
                } else {
                    mixAudioToVideo();  // 继续合成下一个音频片段
                }
            }

            private void onMixComplete() {
                finalVideoPath = mixedOutputPath;
                // Credentials are requested on the UI thread, which advances the dialog to step 1.
                runOnUiThread(DubDetailActivity.this::requestCosCredentials);
            }
        });
    }

    /**
     * Both URLs go through XorCipher.xorCrypt before playback; backupUrl is the player's second
     * source.
     */
    private void setVideoView(String mUrl, String backupUrl) {
        mUrl = XorCipher.xorCrypt(mUrl);
        backupUrl = XorCipher.xorCrypt(backupUrl);
        LogUtil.logInfo(TAG, "setVideoView: " + mUrl);
        playerView.playUrl("DubDetailActivity", mUrl, backupUrl);
    }

    @Override
    protected ModelProvider<DubDetailPresenter> setModel() {
        return new ModelProvider<DubDetailPresenter>() {
            @Override
            public Class<? extends DubDetailPresenter> getModelClass() {
                return DubDetailPresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.mc_kp_bub_detail;
            }
        };
    }

    /**
     * Records the paused state, hides the panel if the video was playing, and pauses the music and
     * recorder playback; isInBackground feeds isRecording.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.logInfo(TAG, "to background ");
        {
            isInBackground = true;
            MusicPlayer.getInstance().pause();

            long currentTime = TimeUtils.currentTimeSeconds();
            // Adds the seconds since the last onResume; e.g. resumed at 100 and paused at 160 adds
            // 60.
            totalBackgroundTime += currentTime - resumeTime;

            if (playerView != null) {
                wasPlayingOnPause = playerView.isPlaying();
                if (wasPlayingOnPause) {
                    playerView.resetPanel();
                }
            }
            voiceRecorder.pausePlayer();

        }
    }

    /**
     * Leaving the screen while dubbing abandons the dub instead of resuming mid-recording.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (state == PlayState.DUBBING) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        ignoreEyeProtection(true);
        super.onResume();

        isInBackground = false;
        LogUtil.logInfo(TAG, "not to background ");

        long currentTime = TimeUtils.currentTimeSeconds();
        // Start of the next interval summed in onPause.
        resumeTime = currentTime;

        // The panel returns only if the video was playing when the screen paused.
        if (playerView != null && wasPlayingOnPause) {
            playerView.showPanel();
        }
        DubRecordController localRecorder = voiceRecorder;
        if (localRecorder != null) {
            localRecorder.resumePlayer();
        }
        // Presenter work deferred while in the background is finished here.
        if (model.isPendingOpen()) {
            model.openDubView();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            handleBack();
        }
    }

    /**
     * Study time is reported before super.onDestroy, while the model is still usable; the
     * experience course records it locally instead.
     */
    @Override
    protected void onDestroy() {
        isDestroyed = true;
        // Non-experience courses report to the server through the presenter; the time is cast from
        // long to int.
        if (!isExperienceCourse) {
            model.reportStudyTime((int) totalBackgroundTime, unitId, null);
        } else {
            ExperienceCourseLearnTimeRecorderKt.recordLearnTime(totalBackgroundTime);
        }
        OpenMouthRecorderKt.upLoadRecordOnDestroyActivity(this);

        super.onDestroy();
        // Disposing stops the timer from reading the player after its release below.
        if (progressDisposable != null) {
            progressDisposable.dispose();
            progressDisposable = null;
        }
        // Releases the recorder and drops its record list so no recordings survive the screen.
        DubRecordController localRecorder = voiceRecorder;
        if (localRecorder != null) {
            localRecorder.release();
            localRecorder.clearRecords();
        }
        if (playerView != null) {
            playerView.release();
        }
        // 删除缓存合成的视频
        FileUtils.deletePath(StoragePaths.playDubVideoDir);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Back behaviour follows the state: PLAYING exits, DUBBING asks first, and MIXING ignores the
     * key so the chain and upload are not cut off.
     */
    private void handleBack() {
        if (state == PlayState.PLAYING) {
            finish(); // 播放阶段 直接退出
        } else if (state == PlayState.DUBBING) {
            // Remembers whether to resume, since the player is stopped while the dialog is open.
            wasPlayingBeforeExit = playerView.isPlaying();
            if (wasPlayingBeforeExit) {
                playerView.stop(); // 播放状态 停止播放
            }

            ViewFactory.createExitNotice(this, 1, new ExitNoticeView.ExitChoiceListener() {
                @Override
                public void onContinue(ExitNoticeView dialog) {
                    dialog.dismiss();
                    if (wasPlayingBeforeExit) {
                        playerView.togglePlay(); // 恢复播放
                    }
                }

                @Override
                public void onExit(ExitNoticeView dialog) {
                    finish();
                }
            }).show();
        } else if (state == PlayState.MIXING) {
            // 合成阶段不用处理
        }
    }

    /**
     * Success path of loadDubDetail; it stores the source path and clips before playback begins,
     * so the timer has data.
     */
    @Override
    public void showDubDetail(DubDetailBean detailBean, String audioUrl) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        audioPath = audioUrl;
        // A null title falls back to "record", which then prefixes every recording file name.
        this.title = detailBean.getTitle() == null ? "record" : detailBean.getTitle();
        videoClips = detailBean.getVideoClips();
        setVideoView(
                detailBean.getOriginalVideoCc(),
                detailBean.getOriginalVideoWangyi()
        );

    }

    /**
     * Used for a failed detail load: shows the load-failed message and closes the screen.
     */
    @Override
    public void showLoading() {
        ToastUtils.showLong(getApplication(), getString(R.string.mc_kp_get_detail_failed));
        finish();
    }

    /**
     * Maps a 0..1 fraction to a whole percent by truncation, e.g. 0.376 gives 37.
     */
    @Override
    public void updateVolume(float currentVolume) {
        loadingDialog.setProgress((int) (currentVolume * 100));
    }

    /**
     * Closes the screen; no other work is done.
     */
    @Override
    public void hideLoading() {
        finish();
    }

    /**
     * Step 2: uploads finalVideoPath to the bucket with a 60 timeout argument; success, failure
     * and timeout each have their own callback.
     */
    @Override
    public void onCredentialReceived(COSCredentialBean credentialBean) {
        mixDialog.setMixProgress(2);
        // Object key is the upload prefix plus the dub id, e.g. prefix + "42.mp4" for userDubId
        // 42, so a new upload for the same dub uses the same key.
        String path = credentialBean.getUploadPrefix() + userDubId + ".mp4";
        CosUploadKt.cosUploadFile(this, CosUploadKt.initCos(credentialBean),
                new PutObjectRequest(credentialBean.getBucketName(), path, finalVideoPath),
                (request, result) -> {
                    // The key, not a full URL, is what gets saved and broadcast.
                    uploadedUrl = path;
                    runOnUiThread(this::retrySaveRecord);
                    return null;
                },
                (request, e, exception) -> {
                    // Failure handling is posted to the UI thread before showing the toast and
                    // closing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLong(DubDetailActivity.this, "上传文件失败");
                            finish();
                            Log.e(TAG, "putObjectAsync fail");
                        }
                    });
                    return null;
                },
                () -> {
                    // Timeout handling shows a toast, closes the screen and reports the device
                    // brand and model.
                    ToastUtils.showLong(this, "上传文件超时");
                    finish();
                    ExceptionUtil.report(new Exception("time out upload file " + Build.BRAND + " " + Build.MODEL));
                    return null;
                },
                60L
        );
    }

    /**
     * Called when the credential request fails; the dialog's retry reruns requestCosCredentials,
     * and the mixed file is kept for that retry.
     */
    @Override
    public void startRecording() {
        ViewFactory.createMixFailDialog(DubDetailActivity.this,
                () -> requestCosCredentials()
        ).show();
        Log.e(TAG, "getCOSCredentialsFail");
    }

    /**
     * Final step: opens the result screen with the local video, updates the learning-partner
     * location only for regular unit entries, closes this screen, then broadcasts the dub id with
     * the uploaded key.
     */
    @Override
    public void onRecordSaved(SaveRecordSuccBean result) {
        int userVideoId = result.getUserVideoId();

        DubRecordResultActivity.start(DubDetailActivity.this,
                String.valueOf(userDubId),
                finalVideoPath,
                "local",
                userVideoId,
                levelId,
                unitId,
                isExperienceCourse,
                isFromCollection);
        if (!isExperienceCourse && !isFromCollection) {
            LearnPartnerController.Companion.notifyRoleLocationChanged(levelId, unitId, UnitPlayMode.PLAY);
            LearnPartnerInfo.Companion.get().updateRoleLocationInfo(levelId, unitId, UnitPlayMode.PLAY);
        }
        finish();
        RxBus.getInstance().post(new IndexedName(userDubId, uploadedUrl));
    }

    /**
     * Called when saving the record fails; retry calls saveStudyRecord again with the
     * already-uploaded key, without uploading a second time.
     */
    @Override
    public void stopRecording() {
        Log.e(TAG, "saveRecordFail ");
        new DubDetailMixFailDialog(this).setClickAgainListener(new DubDetailMixFailDialog.ClickAgainListener() {
            @Override
            public void onClickAgain() {
                retrySaveRecord();
            }
        }).show();
    }

    /**
     * Step 3; skipped after onDestroy or without a presenter, since the result would reach a
     * closed screen.
     */
    private void retrySaveRecord() {
        if (!isDestroyed) {
            if (model == null) return;
            mixDialog.setMixProgress(3);
            model.saveStudyRecord(userDubId, uploadedUrl, this, isExperienceCourse);
        }
    }

    /**
     * Step 1 of the post-mix work; the presenter answers with onCredentialReceived or
     * startRecording.
     */
    private void requestCosCredentials() {
        if (model != null) {
            mixDialog.setMixProgress(1);
            model.loadDubCredential(userDubId, this);
        } else {
            ExceptionUtil.report(new Exception("model is null"));
            finish();
        }
    }

    /**
     * Returns whether the screen is between onPause and onResume, not the recorder's state.
     */
    @Override
    public boolean isRecording() {
        return isInBackground;
    }
}
