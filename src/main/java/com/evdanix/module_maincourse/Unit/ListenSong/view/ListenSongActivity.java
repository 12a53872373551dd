/*
 * Plays a children's song video fetched from the server, keeps the lyrics in step with it, and
 * then lets the child sing along, record, mix and share the recording. doCreate reads the intent
 * extras, binds the views, configures the player and finally asks the model for the song; only
 * that success callback creates the SongRecordController and starts loading the lyrics. From then
 * on, player events and sing-controller callbacks move the screen between listen mode and sing
 * mode. A mixed recording is uploaded, saved as a work, and opened on the share screen, except in
 * an experience course, where it goes straight to sharing. Time spent on screen is summed between
 * resume and pause and reported from onDestroy, along with the unfinished play position.
 */
package com.evdanix.module_maincourse.Unit.ListenSong.view;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evdanix.module_library.analytics.UmengEventTracker;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.childSongCommen.RecordAnimationView;
import com.evdanix.module_library.childSongCommen.SongRecordController;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.DataLoader;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.dlna.service.manager.ClingManager;
import com.evdanix.module_library.dlna.view.DLNADeviceListPanel;
import com.evdanix.module_library.i.EventRelay;
import com.evdanix.module_library.media.builder.PlayerConfigBuilder;
import com.evdanix.module_library.media.controller.PlayerControllerUI;
import com.evdanix.module_library.media.adapter.OnStatePlayerAdapter;
import com.evdanix.module_library.media.adapter.PlayerInfo;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.retrofit.net.NetJudge;
import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_library.support.media.SoundIds;
import com.evdanix.module_library.support.media.SoundPoolHolder;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_library.utils.FontUtils;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.TimeUtils;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.audio.HeadsetUtils;
import com.evdanix.module_library.utils.audio.MediaMetadataUtils;
import com.evdanix.module_library.utils.openMouthUtil.ExperienceCourseLearnTimeRecorderKt;
import com.evdanix.module_library.widget.LyricsTextView;
import com.evdanix.module_library.widget.ViewSlideAnimator;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.ListenSong.model.ListenSongModel;
import com.evdanix.module_maincourse.Unit.ListenSong.net.bean.ListenSongBean;
import com.evdanix.module_maincourse.Unit.ListenSong.net.bean.SaveUnitResult;
import com.evdanix.module_maincourse.Unit.ListenSong.net.bean.UpLoadVoiceResult;
import com.evdanix.module_maincourse.Unit.SingTogetherShare.SingTogetherShareActivity;
import com.evdanix.module_maincourse.Unit.UnitSelect.role_info.LearnPartnerInfo;
import com.evdanix.module_maincourse.Unit.UnitSelect.role_info.UnitPlayMode;
import com.evdanix.module_maincourse.Unit.UnitSelect.view.LearnPartnerController;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Presenter activity backed by ListenSongModel; it also listens to the DLNA device panel so that
 * showing the casting instructions does not restart sing playback on the next resume.
 */
public class ListenSongActivity extends APresenter<ListenSongModel> implements DLNADeviceListPanel.OnShowDlnaInstructionsListener {

    private TextView songTextView;
    /**
     * Required unit id, checked for emptiness in readIntentExtras; it is later parsed as an int
     * for partner-location updates and for launching the game.
     */
    private String unitId;
    /**
     * When true, a finished song in listen mode closes the screen, the player gets no completion
     * title, and the learn-partner location is left unchanged.
     */
    private boolean fromLearnDetail;
    private String levelId;
    private RecordAnimationView recordAnimationView; // 录音页面
    private ListenSongBean songBean;
    private String unitUnlockValue;
    private int unitSerialId;
    private PlayerControllerUI playerController;
    private LyricsTextView lyricsView;
    private SongRecordController singController;

    /**
     * Resume timestamp in seconds, set in onResume; onPause adds the time since then to
     * singDuration, so a resume at 100 followed by a pause at 160 adds 60 seconds.
     */
    private long resumeTime;
    private long singDuration;

    /**
     * Switches learn-time reporting, progress display, completion reporting and the mixed-song
     * path to their experience-course variants.
     */
    private boolean experienceCourse;
    private int experienceDay;

    /**
     * Passed unchanged as the last argument of the SongRecordController constructor.
     */
    private final boolean enabledFlag = false;
    private String recordMode = "record";
    private final int startMode = 1;
    /**
     * Marks that playback has already reached its end, so completion tracking and progress saving
     * run once; onReplayClick clears it, and onDestroy saves progress only while it is false.
     */
    private boolean songCompleted = false;
    /**
     * Set once a collection is cancelled; onDestroy then posts an event through EventRelay.
     */
    private boolean collectChanged = false;
    /**
     * Cleared when the DLNA instructions are shown; the next resume skips restarting sing playback
     * and sets the flag back to true. SingPlaybackListener.onResume2 reads and resets it the same
     * way.
     */
    private boolean shouldResumePlayback = true;

    @Override
    protected ModelProvider<ListenSongModel> setModel() {
        return new ModelProvider<ListenSongModel>() {
            @Override
            public Class<? extends ListenSongModel> getModelClass() {
                return ListenSongModel.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.mc_activity_listen_song;
            }
        };
    }

    @Override
    protected void doCreate() {
        if (HeadsetUtils.isBluetoothHeadsetConnected()) {
            HeadsetUtils.showUnsupportedToast(this);
        }
        readIntentExtras();
        initViews();
        initPlayer();
        loadSong();
    }

    /**
     * Gives the lyrics view the remote lyric URL, its local cache file and the player controller
     * it follows.
     */
    private void loadLyricFile(String lyricUrl, File lyricFile) {
        lyricsView.loadLyrics(lyricUrl, lyricFile, playerController);
    }

    @Override
    public void onShowDlnaInstructions() {
        shouldResumePlayback = false;
    }

    @Override
    protected void onResume() {
        ignoreEyeProtection(true);
        super.onResume();
        resumeTime = TimeUtils.currentTimeSeconds();
        if (shouldResumePlayback) {
            if (singController != null)
                singController.onResume();
        } else {
            shouldResumePlayback = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adds the seconds since the last onResume to the total study duration.
        long currentTime = TimeUtils.currentTimeSeconds();
        singDuration += currentTime - resumeTime;
        if (singController != null)
            singController.onPause();
    }

    @Override
    protected void onDestroy() {
        if (!songCompleted) saveProgress();
        if (experienceCourse) {
            ExperienceCourseLearnTimeRecorderKt.recordLearnTime(singDuration);
        } else {
            model.recordStudyTime(unitId, (int) singDuration);
        }
        super.onDestroy();
        if (playerController != null) {
            playerController.release();
        }
        if (singController != null) {
            singController.release();
        }
        if (collectChanged) {
            EventRelay.getInstance().post(new Object());// 通知收藏状态已改变
        }
        if (lyricsView != null) {
            lyricsView.stopLyricsSync();
        }
    }

    private void saveProgress() {
        // Nothing is reported before the song data has arrived, or when the player position is not
        // positive.
        if (songBean == null)
            return;
        if (playerController.getCurrentPosition() > 0) {
            model.reportPlayedTime(unitId, songBean.getId(), playerController.getCurrentPosition(), experienceCourse);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (HeadsetUtils.isBluetoothHeadsetConnected()) {
            HeadsetUtils.showUnsupportedToast(this);
        }
        if (requestCode == 1 && resultCode == 1) {
            if (data == null) {
                ToastUtils.showLong(this, "back_error");
                finish();
                return;
            }
            int backCode = data.getIntExtra("ACTION", -1);
            if (backCode == 2) {
                finish();
            } else if (backCode == 1) {
                singController.switchToSingTogether();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (singController != null && singController.isListenMode()) {
            finish();
        }
    }

    private void initViews() {
        // songTextView gets the custom font. Its click, registered through periodClick with a 1000
        // ms period, asks the sing controller to return to listen mode and plays a sound.
        songTextView = get(R.id.listenSongTextView);
        recordAnimationView = get(R.id.recored_view);
        playerController = findViewById(R.id.playVideoView);
        lyricsView = findViewById(R.id.lrc_textView);
        Typeface fontName = FontUtils.getHyxrtFont(this);
        songTextView.setTypeface(fontName);

        periodClick(songTextView, 1000, new Consumer<View>() {
            @Override
            public void accept(View view) {
                singController.requestListenMode();
                MusicPlayer.getInstance().play(ListenSongActivity.this, "back_to_listen_song_clicked");
            }
        });
    }

    // 读取从其他页面传过来的数据
    private void readIntentExtras() {
        // Missing extras fall back to -1 for the numeric ids and false for the flags. An empty
        // unitId shows an error toast and calls finish, after which the values are still logged.
        Intent intent = getIntent();
        unitId = intent.getStringExtra("unitId");
        fromLearnDetail = intent.getBooleanExtra("isFromLearnDetail", false);
        levelId = intent.getStringExtra("key_level_id");
        unitUnlockValue = intent.getStringExtra("key_unit_unlock_value");
        unitSerialId = intent.getIntExtra("key_unit_serial_id", -1);
        experienceCourse = intent.getBooleanExtra("key_experience_course", false);
        experienceDay = intent.getIntExtra("experience_day", -1);
        // unitId 不能为空
        if (TextUtils.isEmpty(unitId)) {
            Toast.makeText(this, R.string.mc_unit_id_error, Toast.LENGTH_SHORT).show();
            finish();
        }
        LogUtil.logInfo("ListenSongActivity intent value", "\n" + "unit:" + unitId + "\nisFromLearnDetail:" + fromLearnDetail
                + "\nkeyLevelId:" + levelId + "\nkeyUnitUnlockValue:" + unitUnlockValue + "\nkeyUnitSerialId:" + unitSerialId);
    }

    private void initPlayer() {
        // The progress bar is hidden in experience courses, and the completion title is omitted
        // when the screen was opened from learn detail. State events go to PlayerStateListener and
        // button actions to PlayerActionListener.
        playerController.setPlayerParam(PlayerConfigBuilder.create()
                .setActivity(this)
                .setLockable(true)
                .setCollectable(true)
                .setResizeMode(2)
                .setShowProgress(!experienceCourse)
                .setLockable(false)
                .setTypeface(FontUtils.getHyxrtFont(this))
                .setTitle(fromLearnDetail ? null : "type_listen_song_complete")
                .setStateAdapter(new PlayerStateListener())
                .setPlayer(new PlayerActionListener())
                .build());
    }

    // 从服务器加载
    private void loadSong() {
        // Loads the song through the model. On success it starts playback, updates the
        // learn-partner location, builds the sing controller and fetches the lyrics. On a network
        // error it closes the screen.
        model.loadChildrenSong(unitId, experienceCourse, new DataLoader<ListenSongBean>() {
            @Override
            public void loadData(ListenSongBean song) {
                songBean = song; // 歌曲数据
                // Starts playback with the main video URL and the backup URL, and shows the
                // collect state, where an isCollect value of 1 means collected.
                setPlayerSource(songBean.getName(), songBean.getIsCollect() == 1, songBean.getVideoUrl(), songBean.getVideoBakUrl());
                // Local accompaniment name: unit "12", song id 5 and name "Hello" give
                // "12_5_Hello.m4a" inside the audio mix directory.
                String songName = unitId + "_" + songBean.getId() + "_" + songBean.getName();
                String accompanyFile = StoragePaths.audioMixDir + File.separator + songName + ".m4a";
                // Partner location is updated only for normal course entry. A levelId or unitId
                // that is not numeric throws, and the exception is caught so the rest of the setup
                // still runs.
                if (!fromLearnDetail && !experienceCourse) {
                    try {
                        LearnPartnerController.Companion.notifyRoleLocationChanged(Integer.parseInt(levelId), Integer.parseInt(unitId), UnitPlayMode.LISTEN_SONG);
                        LearnPartnerInfo.Companion.get().updateRoleLocationInfo(Integer.parseInt(levelId), Integer.parseInt(unitId), UnitPlayMode.LISTEN_SONG);
                    } catch (Exception e) {
                        ExceptionUtil.getStackTraceString(e);
                    }
                }
                // Created only after the data arrives, with the record view, the accompaniment
                // file, the record mode and storage directories, and the server voice URL.
                singController = new SongRecordController(ListenSongActivity.this,
                        recordAnimationView,
                        accompanyFile,
                        recordMode, StoragePaths.recordDir,
                        ServiceParams.joinUrl(songBean.getVoice()),
                        StoragePaths.songAccompanyDir,
                        null,
                        null,
                        enabledFlag);
                // Registers the three callback groups: song events, playback lifecycle and record
                // state.
                singController.setReturnToListen(true);
                singController.setSongCallback(new SingEventListener());
                singController.setListenCallback(new SingPlaybackListener());
                singController.setRecordCallback(new SingStateListener());

                String lyricUrl = songBean.getEnglishLyric();
                if (!TextUtils.isEmpty(lyricUrl)) {
                    // The lyric file is cached under its last URL path segment, so "a/b/song.lrc"
                    // becomes "song.lrc" in the lyric directory.
                    String[] parts = lyricUrl.split("/");
                    String lyricFileName = parts[parts.length - 1];
                    File lyricFile = new File(StoragePaths.lyricDir + File.separator + lyricFileName);
                    loadLyricFile(ServiceParams.joinUrl(lyricUrl), lyricFile);
                }
            }
        }, new Consumer<NetError>() {
            @Override
            public void accept(NetError error) {
                finish();
            }
        });
    }

    /**
     * 录音
     */
    private void startRecording() {
        // Without a network, a toast is shown and recording does not start. Otherwise microphone
        // and storage permissions are requested, and the controller switches to singing together
        // only when the callback reports true.
        if (!NetJudge.isNetworkAvailable(ListenSongActivity.this)) {
            ToastUtils.showLong(ListenSongActivity.this, getString(R.string.mc_no_net_to_sing));
            return;
        }
        obtainPermission(new Consumer<Boolean>() {

            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    singController.switchToSingTogether();
                }
            }
        }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // 播放服务器的源
    private void setPlayerSource(String title, boolean collected, String videoUrl, String videoBakUrl) {
        // Sets the title and collect state, then plays the main URL under the "ListenSong" tag,
        // with the backup URL passed alongside it.
        playerController.setTitle(title)
                .setCollected(collected)
                .playUrl("ListenSong", videoUrl, videoBakUrl);
    }

    /**
     * Uploads the mixed file, saves it as a work with the returned relative path, then opens the
     * share screen with request code 1 and the returned web path. On failure the mixing dialog is
     * replaced by a failure dialog whose retry action calls this method again with the same file.
     */
    private void uploadVoice(final String filePath) {
        model.uploadVoice(new File(filePath), new DataLoader<UpLoadVoiceResult>() {
            @Override
            public void loadData(UpLoadVoiceResult result) {
                final String webPath = result.getWebPath();
                LogUtil.logInfo("ListenSongActivity", "voiceWebPath:" + webPath);
                String relativePath = result.getRelativePath();
                //保存作品
                saveVoiceWork(filePath, relativePath, new DataLoader<SaveUnitResult>() {
                    @Override
                    public void loadData(SaveUnitResult res) {
                        singController.dismissMixingDialog();
                        UmengEventTracker.track(ListenSongActivity.this, "mix_song_success_android");
                        //进入歌曲合成分享页面
                        Intent intent = new Intent(ListenSongActivity.this, SingTogetherShareActivity.class);
                        ActivityIntents.SongDetailIntentBuilder.putSongDetailExtras(intent, unitId, filePath, songBean.getImg(), webPath, songBean.getName(), songBean.getId(), fromLearnDetail, unitUnlockValue, unitSerialId, levelId, res.getUserUnitSongId(), res.getType(), experienceCourse, experienceDay);
                        startActivityForResult(intent, 1);
                    }
                });
            }
        }, new Consumer<NetError>() {
            @Override
            public void accept(NetError netError) {
                singController.dismissMixingDialog();
                UmengEventTracker.track(ListenSongActivity.this, "mix_song_fail_android");
                singController.showMixingFailedDialog(new Runnable() {
                    @Override
                    public void run() {
                        uploadVoice(filePath);
                    }
                }, null);
            }
        });
    }

    /**
     * Reads the audio duration on a new thread, always releasing the retriever, and handles the
     * result on the main thread. Milliseconds are converted to whole seconds by integer division,
     * so 45678 ms is sent as "45". A failure only dismisses the mixing dialog and records the
     * event.
     */
    private void saveVoiceWork(final String filePath, final String voiceLocal, final DataLoader<SaveUnitResult> callback) {
        // 读取音频文件时长
        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Long> e) throws IOException {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                long duration;
                try {
                    duration = MediaMetadataUtils.getAudioDuration(mediaMetadataRetriever, filePath);
                } finally {
                    mediaMetadataRetriever.release();
                }
                e.onNext(duration);
            }
        }).subscribeOn(new io.reactivex.internal.schedulers.NewThreadScheduler()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long duration) {
                model.saveUnitSong(unitId, "" + songBean.getId(), voiceLocal, duration / 1000 + "", callback);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                singController.dismissMixingDialog();
                UmengEventTracker.track(ListenSongActivity.this, "mix_song_fail_android");
            }
        });
    }

    /**
     * Reports the player's total video time as listen progress. Only a msgCode of 0 triggers the
     * partner-location update, and only for normal course entry.
     */
    private void reportUnitComplete() {
        model.submitListenProgress(unitId, "" + songBean.getId(), playerController.getTotalVideoTime(),
                experienceCourse, new DataLoader<Result>() {
                    @Override
                    public void loadData(Result res) {
                        if (res.getMsgCode() == 0) {
                            if (!fromLearnDetail && !experienceCourse) {
                                try {
                                    LearnPartnerController.Companion.notifyRoleLocationChanged(Integer.parseInt(levelId), Integer.parseInt(unitId), UnitPlayMode.LISTEN_SONG);
                                } catch (Exception e) {
                                    ExceptionUtil.getStackTraceString(e);
                                }
                            }
                        }
                    }
                });
    }

    private void cancelCollect() {
        // Value 0 removes the collection. On success the local bean and collectChanged are updated
        // so onDestroy can announce the change.
        model.saveCollection(0, songBean.getId(), new DataLoader<Object>() {
            @Override
            public void loadData(Object data) {
                songBean.setIsCollect(0);
                playerController.hidePanel();
                collectChanged = true;
            }
        });
    }

    private void collectSong() {
        // Value 1 adds the collection; on success the local flag is updated, the panel is hidden
        // and a success toast is shown.
        model.saveCollection(1, songBean.getId(), new DataLoader<Object>() {
            @Override
            public void loadData(Object data) {
                ToastUtils.showLong(ListenSongActivity.this, getString(R.string.lib_toast_collect_success));
                songBean.setIsCollect(1);
                playerController.hidePanel();
                UmengEventTracker.track(ListenSongActivity.this, "save_kid_song_click_android");
            }
        });
    }

    /**
     * animationPaused pairs the record animation pause done in onError with its resume on the next
     * prepare, on API 24 and above only. firstPrepare starts the lyrics sync on the first prepare
     * alone.
     */
    private class PlayerStateListener extends OnStatePlayerAdapter {

        private boolean animationPaused = false;
        private boolean firstPrepare = true;

        @Override
        public void onPlayStartPrepare(boolean playWhenReady) {
            super.onPlayStartPrepare(playWhenReady);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && animationPaused && !recordAnimationView.isRecording()) {
                recordAnimationView.resumeRecording();
                animationPaused = false;
            }
            if (firstPrepare) {
                lyricsView.startLyricsSync();
                firstPrepare = false;
            }
            LogUtil.logInfo("ListenSongActivity", "on player onPlayStartPrepare");
        }

        @Override
        public void onFullScreenChanged(boolean playWhenEnd) {
            super.onFullScreenChanged(playWhenEnd);
            if (!songCompleted) {
                UmengEventTracker.track(ListenSongActivity.this, "listen_kid_song_complete_android");
                songCompleted = true;
                saveProgress();
            }
            LogUtil.logInfo("ListenSongActivity", "playWhenEnd:" + playWhenEnd);
            if (fromLearnDetail) {
                if (singController.isListenMode()) finish();
            } else {
                songTextView.setVisibility(View.INVISIBLE);
                singController.onPlayComplete();
                if (singController.isListenMode()) {
                    ignoreEyeProtection(false);
                }
            }
        }

        @Override
        public void onError(Exception ex) {
            // Pauses the record animation on error if it is running, and remembers the pause so
            // onPlayStartPrepare can resume it.
            super.onError(ex);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !animationPaused && recordAnimationView.isRecording()) {
                recordAnimationView.pauseRecording();
                animationPaused = true;
            }
            LogUtil.logInfo("ListenSongActivity", "on player error");
        }
    }

    /**
     * Handles the player's button actions; most of them record an analytics event before acting.
     */
    private class PlayerActionListener extends PlayerInfo {

        @Override
        public void onCastClick(List<String> urls, long videoCurrentMillions) {
            UmengEventTracker.track(ListenSongActivity.this, "Screening_click");
            ClingManager.getInstance().showDevicePanel(ListenSongActivity.this,
                    urls.get(0),
                    songBean.getName(),
                    (int) (videoCurrentMillions / 1000));
        }

        @Override
        public void onExitClick() {
            super.onExitClick();
            finish();
        }

        @Override
        public void onSingClick() {
            super.onSingClick();
            UmengEventTracker.track(ListenSongActivity.this, "sing_song_click_android");
            startRecording();
        }

        @Override
        public void onBackClick() {
            super.onBackClick();
            SoundPoolHolder.getSoundPool().play(SoundIds.BACK_CLICKED);
            onBackPressed();
        }

        @Override
        public void onCloseClick() {
            super.onCloseClick();
            SoundPoolHolder.getSoundPool().play(SoundIds.BACK_CLICKED);
            finish();
        }

        @Override
        public void onSaveClick(boolean isCollected) {
            super.onSaveClick(isCollected);
            // 判断课程数据是否加载完
            if (songBean == null) return;
            if (!isCollected) {
                collectSong();
            } else {
                cancelCollect();
            }
        }

        @Override
        public void onReplayClick() {
            super.onReplayClick();
            songCompleted = false;
            UmengEventTracker.track(ListenSongActivity.this, "replay_kid_song_click_android");
            if (singController.isListenMode()) {
                playerController.lock();
                playerController.pause();
                ignoreEyeProtection(true);
            }
        }

        @Override
        public void onLyricsToggle(boolean isCaptionOpen) {
            super.onLyricsToggle(isCaptionOpen);
            if (isCaptionOpen) {
                lyricsView.startLyricsSync();
            } else {
                lyricsView.stopLyricsSync();
            }
        }

        @Override
        public void onToSingClick() {
            super.onToSingClick();
            playerController.showCaptions();
            UmengEventTracker.track(ListenSongActivity.this, "kid_song_to_sing_song_click_android");
            startRecording();
            ignoreEyeProtection(true);
        }

        @Override
        public void onPlayGameClick() {
            super.onPlayGameClick();
            UmengEventTracker.track(ListenSongActivity.this, "kid_song_to_play_game_click_android");
            ActivityIntents.EntranceLauncher.launch(ListenSongActivity.this, Integer.parseInt(unitId),
                    unitSerialId, Integer.parseInt(levelId), experienceCourse, experienceDay);
            finish();
        }
    }

    /**
     * Keeps the player in step with the recorder: pausing a recording stops the video, and
     * continuing toggles it back.
     */
    private class SingStateListener implements SongRecordController.RecordCallback {

        @Override
        public void onPauseRecord() {
            playerController.stop();
        }

        @Override
        public void onContinueRecord() {
            playerController.togglePlay();
        }

        @Override
        public void onBackToListen(boolean completed, boolean concatMp3Finish) {
            UmengEventTracker.track(ListenSongActivity.this, "exit_sing_song_click_android");
            songTextView.setVisibility(View.INVISIBLE);
            recordAnimationView.setVisibility(View.GONE);
            playerController.setVideoUrl("type_listen_song_complete");
            if (concatMp3Finish) { // 切换试听模式
                playerController.resume();
                playerController.lock();
            } else if (completed) {
                playerController.lock();
                playerController.pause();
            } else {
                playerController.lock();
                playerController.stop();
            }
            if (!playerController.getCaptionSwitchStatus()) {
                lyricsView.stopLyricsSync();
            }
        }
    }

    /**
     * Forwards the sing controller's lifecycle to the player panel, and shares
     * shouldResumePlayback with onResume.
     */
    private class SingPlaybackListener implements SongRecordController.LifecycleCallback {

        @Override
        public void onResume2() {
            if (shouldResumePlayback) {
                if (playerController != null) {
                    playerController.showPanel();
                    playerController.lock();
                }
            } else {
                shouldResumePlayback = true;
            }
        }

        @Override
        public void onPause2() {
            if (playerController != null) {
                playerController.resetPanel();
            }
        }
    }

    /**
     * Reacts to sing-session events by driving the player, the sing-prompt text and the lyrics.
     */
    private class SingEventListener implements SongRecordController.SongCallback {

        @Override
        public void onListenComplete() {
            songTextView.setVisibility(View.INVISIBLE);
            playerController.unlock();
            playerController.setVideoUrl(null);
            playerController.seekTo(0);
            lyricsView.startLyricsSync();
        }

        @Override
        public void onRecordStart() {
            playerController.resume();
            singController.showRecordAnimation();
            songTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    songTextView.setVisibility(View.VISIBLE);
                    ViewSlideAnimator.slideInFromY(songTextView, 500, ViewSlideAnimator.hideOffset);
                }
            }, 2000);
        }

        @Override
        public void onProgress() {
            long currentMillis = playerController.getVideoCurrentMillions();
            long totalMillis = playerController.getVideoTotalMillions();
            if (totalMillis - currentMillis == 3000) {
                songTextView.setClickable(false);
                songTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (songTextView != null) {
                            songTextView.setClickable(true);
                        }
                    }
                }, 3000);
            }
            recordAnimationView.updateProgress(currentMillis, totalMillis);
            Log.i("ListenSongActivity", "Flowable interval " + currentMillis + "|" + totalMillis);
        }

        @Override
        public void onMusicReady(String accompanyPath, String lyricPath) {
        }

        @Override
        public void onSingStart() {
            if (!experienceCourse) reportUnitComplete();
        }

        @Override
        public void onMixed(String filePath) {
            if (experienceCourse) {
                singController.dismissMixingDialog();
                Intent intent = new Intent(ListenSongActivity.this, SingTogetherShareActivity.class);
                ActivityIntents.SongDetailIntentBuilder.putSongDetailExtras(intent, unitId, filePath, songBean.getImg(), null, songBean.getName(),
                        songBean.getId(), fromLearnDetail, unitUnlockValue, unitSerialId, levelId, -1, "listenSong", experienceCourse, experienceDay);
                startActivityForResult(intent, 1);
            } else {
                uploadVoice(filePath);
            }
        }

        @Override
        public void onConcatStart() {

        }
    }
}
