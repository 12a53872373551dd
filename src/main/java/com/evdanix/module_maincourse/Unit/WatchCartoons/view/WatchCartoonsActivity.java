/*
 * Plays a unit's cartoon with synced lyrics and reports watching progress. doCreate reads the
 * launch extras, updates the learning partner's location, configures the player, then asks the
 * presenter for video info: the v1 endpoint for experience courses and v2 otherwise.
 * onVideoInfoLoaded starts playback and lyric loading. onResume and onPause add up foreground time
 * in playedDuration, and onDestroy sends the play position and study time. Player callbacks handle
 * completion, collecting, casting and navigation, and unless the screen was opened from the
 * collection list, leaving it relaunches the unit mode selection screen.
 */
package com.evdanix.module_maincourse.Unit.WatchCartoons.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evdanix.module_library.analytics.UmengEventTracker;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.dlna.service.manager.ClingManager;
import com.evdanix.module_library.dlna.view.DLNADeviceListPanel;
import com.evdanix.module_library.i.EventRelay;
import com.evdanix.module_library.media.builder.PlayerConfigBuilder;
import com.evdanix.module_library.media.controller.PlayerControllerUI;
import com.evdanix.module_library.media.adapter.OnStatePlayerAdapter;
import com.evdanix.module_library.media.adapter.PlayerInfo;
import com.evdanix.module_library.support.media.SoundIds;
import com.evdanix.module_library.support.media.SoundPoolHolder;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.openMouthUtil.ExperienceCourseLearnTimeRecorderKt;
import com.evdanix.module_library.widget.LyricsTextView;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.ListenSong.view.ListenSongActivity;
import com.evdanix.module_maincourse.Unit.UnitSelect.role_info.LearnPartnerInfo;
import com.evdanix.module_maincourse.Unit.UnitSelect.role_info.UnitPlayMode;
import com.evdanix.module_maincourse.Unit.UnitSelect.view.UnitModeSelectActivity;
import com.evdanix.module_maincourse.Unit.UnitSelect.view.LearnPartnerController;
import com.evdanix.module_maincourse.Unit.WatchCartoons.callback.WatchCartoonsCallback;
import com.evdanix.module_maincourse.Unit.WatchCartoons.model.WatchCartoonsPresenter;
import com.evdanix.module_maincourse.Unit.WatchCartoons.net.VideoInfo;

import java.io.File;
import java.util.List;

public class WatchCartoonsActivity extends APresenter<WatchCartoonsPresenter> implements DLNADeviceListPanel.OnShowDlnaInstructionsListener, WatchCartoonsCallback {

    private PlayerControllerUI playerController;

    /**
     * Read from the launch intent with a default of 0, and reused for every navigation launch from
     * this screen.
     */
    private Integer unitId;

    /**
     * Foreground milliseconds summed over each resume and pause pair; onDestroy converts the total
     * to whole seconds.
     */
    private long playedDuration;

    /**
     * Set on each onResume as the start of the current foreground span.
     */
    private long startTime;

    /**
     * Set once the completion handler has run. While it is true, onDestroy skips savePlayTime and
     * the completion event is not tracked again; onReplayClick clears it.
     */
    private boolean completeTracked = false;

    /**
     * Becomes true on the first playing state. Until then, turning the screen off or sending the
     * app to the background closes this screen.
     */
    private boolean playbackStarted = false;

    private VideoInfo videoInfo;

    /**
     * Set by onEnshrineChanged; together with fromCollection, it makes finish post the
     * "watchCartoon" event.
     */
    private boolean collectChanged;

    /**
     * Cleared when the DLNA instructions are shown, so the next onResume skips showPanel once and
     * then restores the flag.
     */
    private boolean shouldResume = true;

    private boolean fromCollection;

    private boolean experienceCourse;

    private boolean showCompleteDialog;

    private LyricsTextView lyricsTextView;

    private int unitSerialId;

    private boolean showPlayButton;

    private String levelId;

    private String unitUnlockValue;

    private int experienceDay;

    /**
     * Same as the full overload, with experienceDay set to 0.
     */
    public static void startWatchCartoons(Context context,
                                          int unitId,
                                          boolean showCompleteDialog,
                                          String levelId,
                                          int unitSerialId,
                                          String unitUnlockValue,
                                          boolean experienceCourse,
                                          boolean showPlayButton) {
        startWatchCartoons(context, unitId, showCompleteDialog, levelId, unitSerialId, unitUnlockValue, experienceCourse, 0, showPlayButton);
    }

    /**
     * ActivityIntents packs the extras, and doCreate reads them back under their keys.
     */
    public static void startWatchCartoons(Context context,
                                          int unitId,
                                          boolean showCompleteDialog,
                                          String levelId,
                                          int unitSerialId,
                                          String unitUnlockValue,
                                          boolean experienceCourse,
                                          int experienceDay,
                                          boolean showPlayButton) {
        Intent intent = new Intent(context, WatchCartoonsActivity.class);
        ActivityIntents.WatchCartoonsLauncher.putWatchCartoonsExtras(intent, unitId, showCompleteDialog, levelId, unitSerialId, unitUnlockValue, experienceCourse, experienceDay, showPlayButton);
        context.startActivity(intent);
    }

    @Override
    protected void doCreate() {
        // Missing extras fall back to defaults: KEY_SHOW_PLAY_BUTTON defaults to true, while the
        // other flags default to false.
        if (getIntent() != null) {
            unitId = getIntent().getIntExtra("unit_id", 0);
            showCompleteDialog = getIntent().getBooleanExtra("show_complete_dialog", false);
            unitSerialId = getIntent().getIntExtra("key_unit_serial_id", 0);
            levelId = getIntent().getStringExtra("key_level_id");
            unitUnlockValue = getIntent().getStringExtra("key_unit_unlock_value");
            fromCollection = getIntent().getBooleanExtra("fromCollection", false);
            experienceCourse = getIntent().getBooleanExtra("experienceCourse", false);
            experienceDay = getIntent().getIntExtra("experience_day", 0);
            showPlayButton = getIntent().getBooleanExtra("KEY_SHOW_PLAY_BUTTON", true);
        }
        // The partner's location is updated only for a regular course entry that has a level id. A
        // non-numeric levelId such as "L3" makes parseInt throw, which is only logged, so the
        // screen still opens.
        if (!fromCollection && !experienceCourse && levelId != null) {
            try {
                int levelIdValue = Integer.parseInt(levelId);
                LearnPartnerInfo.Companion.get().updateRoleLocationInfo(levelIdValue, unitId.intValue(), UnitPlayMode.WATCH_CARTOON);
                LearnPartnerController.Companion.notifyRoleLocationChanged(levelIdValue, unitId, UnitPlayMode.WATCH_CARTOON);
            } catch (Exception e) {
                ExceptionUtil.logException(e);
            }
        }
        if (fromCollection) {
            collectChanged = false;
        }
        // The views must be bound before setupPlayer, which configures playerController and whose
        // callbacks use lyricsTextView.
        this.playerController = (PlayerControllerUI) get(R.id.video_player);
        this.lyricsTextView = (LyricsTextView) get(R.id.lrc_textView);
        // The player is configured before the request is sent, so its callbacks are in place when
        // onVideoInfoLoaded calls playUrl.
        setupPlayer();
        if (experienceCourse) {
            model.loadVideoInfo(unitId, this);
        } else {
            model.loadVideoInfoV2(unitId, this);
        }
    }

    @Override
    protected ModelProvider<WatchCartoonsPresenter> setModel() {
        return new ModelProvider<WatchCartoonsPresenter>() {
            @Override
            public Class<? extends WatchCartoonsPresenter> getModelClass() {
                return WatchCartoonsPresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.mc_activity_watch_cartoons;
            }
        };
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Called by the DLNA device panel; see shouldResume.
     */
    @Override
    public void onShowDlnaInstructions() {
        shouldResume = false;
    }

    /**
     * ignoreEyeProtection(true) is applied on every resume and on replay, and is undone with false
     * only in the completion handler.
     */
    @Override
    protected void onResume() {
        ignoreEyeProtection(true);
        startTime = System.currentTimeMillis();
        if (shouldResume) {
            playerController.showPanel();
        } else {
            shouldResume = true;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        playerController.resetPanel();
        // For example, resuming at 10,000 ms and pausing at 70,000 ms adds 60,000 ms, which
        // onDestroy reports as 60 seconds.
        playedDuration += (System.currentTimeMillis() - startTime);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        playerController.release();
        // Play time is saved only if the completion handler has not run since the last replay, and
        // only once video info has loaded.
        if (!completeTracked) {
            // If at least 3 remain between position and total, the current position is saved;
            // otherwise 0 is saved. With a total of 120 and a position of 119, 0 is sent.
            if (videoInfo != null && hasWatchedEnough(playerController.getCurrentPosition(), playerController.getTotalVideoTime())) {
                model.savePlayTime(videoInfo.getUnitId(), videoInfo.getId(), playerController.getCurrentPosition(), experienceCourse);
            } else {
                if (videoInfo != null) {
                    model.savePlayTime(videoInfo.getUnitId(), videoInfo.getId(), 0, experienceCourse);
                }
            }
        }
        // Experience courses record learn time through the recorder and do not need video info;
        // other courses send study time to the server, which needs videoInfo for the unit id.
        // Integer division drops the remainder, so 59,999 ms gives 59 seconds.
        if (experienceCourse) {
            ExperienceCourseLearnTimeRecorderKt.recordLearnTime(playedDuration / 1000L);
        } else if (videoInfo != null) {
            model.saveStudyTime(videoInfo.getUnitId(), (int) (playedDuration / 1000L));
        }
        if (this.lyricsTextView != null) {
            this.lyricsTextView.stopLyricsSync();
        }
        super.onDestroy();
    }

    /**
     * 剩余时长不少于3秒时记录当前播放进度，否则进度记为0
     *
     * @param currentTime 当前播放时间
     * @param totalTime   视频总时间
     * @return true：剩余时长不少于3秒；false：剩余时长不足3秒。
     */
    private boolean hasWatchedEnough(int currentTime, int totalTime) {
        // For example, a total of 100 and a current time of 97 leave 3 and return true, while 98
        // leaves 2 and returns false.
        return totalTime - currentTime >= 3;
    }

    @Override
    public void finish() {
        // The event is posted only when the screen came from the collection list and a collect or
        // uncollect succeeded here.
        if (fromCollection && collectChanged) {
            EventRelay.getInstance().post("watchCartoon");
        }
        super.finish();
    }

    private void setupPlayer() {
        // Progress is hidden for experience courses. The title is one of two completion keys
        // chosen by showPlayButton, or null when showCompleteDialog is false.
        playerController.setPlayerParam(PlayerConfigBuilder.create()
                .setActivity(this)
                .setResizeMode(2)
                .setShowProgress(!experienceCourse)
                .setTitle(showCompleteDialog ? (
                        showPlayButton ? "type_watch_cartoon_complete_one" : "type_watch_cartoon_complete_two")
                        : null)
                .setStateAdapter(new OnStatePlayerAdapter() {

                    // Makes the first state change start lyric sync, whether that change is to
                    // playing or not.
                    private boolean firstPlay = true;

                    @Override
                    public void onPlayStateChanged(boolean isPlaying) {
                        super.onPlayStateChanged(isPlaying);
                        if (isPlaying) {
                            playbackStarted = true;
                        }
                        if (firstPlay) {
                            lyricsTextView.startLyricsSync();
                            firstPlay = false;
                        }
                    }

                    // Acts as the completion handler. With a completion dialog, it saves progress
                    // with a study time of 0 and ends the eye-protection override; without one, it
                    // closes the screen. The completion event is tracked once until onReplayClick
                    // clears completeTracked, and setting that flag also stops onDestroy from
                    // saving play time.
                    @Override
                    public void onFullScreenChanged(boolean isFullScreen) {
                        super.onFullScreenChanged(isFullScreen);
                        if (showCompleteDialog) {
                            if (videoInfo != null) {
                                model.saveProgress(String.valueOf(videoInfo.getUnitId()), String.valueOf(videoInfo.getId()), 0, experienceCourse);
                            }
                            ignoreEyeProtection(false);
                        } else {
                            finish();
                        }
                        if (!completeTracked) {
                            UmengEventTracker.track(WatchCartoonsActivity.this, "watch_cartoon_complete_android");
                            completeTracked = true;
                        }
                    }

                })
                .setPlayer(new PlayerInfo() {
                    // Needs videoInfo to be loaded. Only the first URL is cast, and the position
                    // is divided by 1000, so 90,500 becomes 90.
                    @Override
                    public void onCastClick(List<String> urls, long position) {
                        UmengEventTracker.track(WatchCartoonsActivity.this, "Screening_click");
                        ClingManager.getInstance().showDevicePanel(WatchCartoonsActivity.this, urls.get(0), videoInfo.getName(), (int) (position / 1000));
                    }

                    // Finishes before launching the mode selection screen; when opened from the
                    // collection list, it only closes.
                    @Override
                    public void onBackClick() {
                        super.onBackClick();
                        SoundPoolHolder.getSoundPool().play(SoundIds.BACK_CLICKED);
                        finish();
                        if (!fromCollection) {
                            UnitModeSelectActivity.launch(WatchCartoonsActivity.this, unitId, unitSerialId, unitUnlockValue, String.valueOf(levelId), experienceCourse, experienceDay);
                        }
                    }

                    // Takes the same steps as onBackClick.
                    @Override
                    public void onCloseClick() {
                        super.onCloseClick();
                        SoundPoolHolder.getSoundPool().play(SoundIds.BACK_CLICKED);
                        finish();
                        if (!fromCollection) {
                            UnitModeSelectActivity.launch(WatchCartoonsActivity.this, unitId, unitSerialId, unitUnlockValue, String.valueOf(levelId), experienceCourse, experienceDay);
                        }
                    }

                    // answered is treated as the current collected state: true sends 0 to
                    // uncollect and false sends 1 to collect, and only collecting is tracked.
                    @Override
                    public void onSaveClick(boolean answered) {
                        super.onSaveClick(answered);
                        if (answered) {
                            model.saveEnshrineStatus2(0, videoInfo.getId(), WatchCartoonsActivity.this);
                        } else {
                            UmengEventTracker.track(WatchCartoonsActivity.this, "save_cartoon_click_android");
                            model.saveEnshrineStatus2(1, videoInfo.getId(), WatchCartoonsActivity.this);
                        }
                    }

                    // Opens the song screen for the same unit with the same navigation extras,
                    // then closes this one.
                    @Override
                    public void onKidSongClick() {
                        super.onKidSongClick();
                        UmengEventTracker.track(WatchCartoonsActivity.this, "cartoon_to_kid_song_click_android");
                        playerController.showCaptions();
                        Intent intent = new Intent(WatchCartoonsActivity.this, ListenSongActivity.class);
                        ActivityIntents.LearnDetailIntentBuilder.putLearnDetailExtras(intent, String.valueOf(unitId), false, unitUnlockValue, unitSerialId, levelId, experienceCourse, experienceDay);
                        startActivity(intent);
                        finish();
                    }

                    // Without a level id no game is launched, yet the screen still closes; with
                    // one, levelId must be numeric for parseInt.
                    @Override
                    public void onPlayGameClick() {
                        super.onPlayGameClick();
                        UmengEventTracker.track(WatchCartoonsActivity.this, "cartoon_to_play_game_click_android");
                        if (levelId != null) {
                            ActivityIntents.EntranceLauncher.launch(WatchCartoonsActivity.this, unitId, unitSerialId, Integer.parseInt(levelId), experienceCourse, experienceDay);
                        }
                        finish();
                    }

                    // Clearing completeTracked lets the next completion be tracked again and lets
                    // onDestroy save play time again.
                    @Override
                    public void onReplayClick() {
                        super.onReplayClick();
                        UmengEventTracker.track(WatchCartoonsActivity.this, "replay_cartoon_click_android");
                        playerController.pause();
                        completeTracked = false;
                        ignoreEyeProtection(true);
                    }

                    @Override
                    public void onExitClick() {
                        super.onExitClick();
                        finish();
                    }

                    // Starts or stops lyric sync to follow the player's lyrics toggle.
                    @Override
                    public void onLyricsToggle(boolean showing) {
                        super.onLyricsToggle(showing);
                        if (showing) {
                            lyricsTextView.startLyricsSync();
                        } else {
                            lyricsTextView.stopLyricsSync();
                        }
                    }

                })
                .build());
    }

    /**
     * Called by the presenter on a successful load. The item counts as collected only when
     * isCollect equals 1, and both the main and backup video URLs are handed to playUrl.
     */
    @Override
    public void onVideoInfoLoaded(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        playerController
                .setTitle(videoInfo.getName())
                .setCollected(videoInfo.getIsCollect() == 1)
                .setPlayMode(videoInfo.getPlayTime())
                .playUrl("WatchCartoonsActivity", videoInfo.getVideoUrl(), videoInfo.getVideoBakUrl());
        loadLyrics(videoInfo.getEnglishLyric());
    }

    /**
     * A null or empty URL loads nothing. The cache file name is the URL's last path segment, so
     * ".../lrc/song1.lrc" is stored as song1.lrc in the lyric directory, while the URL itself
     * passes through ServiceParams.joinUrl.
     */
    private void loadLyrics(String url) {
        if (!TextUtils.isEmpty(url)) {
            String[] splits = url.split("/");
            String fileName = splits[splits.length - 1];
            File dest = new File(StoragePaths.watchCartoonLyricDir + File.separator + fileName);
            lyricsTextView.loadLyrics(ServiceParams.joinUrl(url), dest, playerController);
        }
    }

    /**
     * A failure of either load endpoint closes the screen, since there is no video to play.
     */
    @Override
    public void onLoadError() {
        finish();
    }

    /**
     * Fires only after a successful save. The panel is hidden either way, and a toast appears only
     * for a new collect.
     */
    @Override
    public void onEnshrineChanged(boolean enshrined) {
        collectChanged = true;
        playerController.hidePanel();
        if (enshrined) {
            ToastUtils.showLong(this, getString(R.string.lib_toast_collect_success));
        }
    }

    /**
     * Screen-off closes the screen only if playback has not yet started.
     */
    @Override
    protected void screenOffCallback() {
        if (!playbackStarted) {
            finish();
        }
    }

    /**
     * The same rule applies when the app goes to the background.
     */
    @Override
    protected void onBackstage() {
        if (!playbackStarted) {
            finish();
        }
    }

    /**
     * Only TRIM_MEMORY_RUNNING_LOW hides captions and shows a toast; other levels only reach the
     * superclass.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (playerController != null && level == TRIM_MEMORY_RUNNING_LOW) {
            playerController.hideCaptions();
            ToastUtils.showLong(this, "内存不足,关闭字幕");
        }
    }

    /**
     * The superclass handles the back press first; afterwards the mode selection screen opens
     * unless this screen came from the collection list.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!fromCollection) {
            UnitModeSelectActivity.launch(WatchCartoonsActivity.this, unitId, unitSerialId, unitUnlockValue, String.valueOf(levelId), experienceCourse, experienceDay);
        }
    }

}
