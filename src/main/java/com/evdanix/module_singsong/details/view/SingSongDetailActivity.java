/*
 * Runs a song screen with two modes: listening to a song with scrolling controls, and singing
 * along to it while recording. handleIntent picks the song list and start index, then onResume
 * turns the pending action or autoPlay flag into playSongAt or startRecording. isPlayMode is the
 * shared switch: true while listening, false once startRecording has built a SongRecordController,
 * and most callbacks check it before acting. Any step that needs the network calls
 * noNetAlertWithAction with an action string; onRequest later replays that same string. Paging,
 * collect state and locked songs that need a share first all work on the songs list and
 * currentIndex.
 */
package com.evdanix.module_singsong.details.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.childSongCommen.RecordAnimationView;
import com.evdanix.module_library.childSongCommen.SongRecordController;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.i.EventRelay;
import com.evdanix.module_library.analytics.UmengEventTracker;
import com.evdanix.module_library.retrofit.net.NoNetView;
import com.evdanix.module_library.share.ShareDialog;
import com.evdanix.module_library.share.ShareDialogLauncher;
import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.LottieUtils;
import com.evdanix.module_library.utils.RxBus;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.audio.HeadsetUtils;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_library.widget.FeedbackImageView;
import com.evdanix.module_library.widget.FeedbackTextView;
import com.evdanix.module_library.widget.ViewSlideAnimator;
import com.evdanix.module_singsong.R;
import com.evdanix.module_singsong.details.presenter.SongDetailPresenter;
import com.evdanix.module_singsong.details.callback.SongPlaybackListener;
import com.evdanix.module_singsong.net.bean.CommitSongResult;
import com.evdanix.module_singsong.net.bean.SongBriefBean;
import com.evdanix.module_maincourse.Unit.ListenSong.net.bean.UpLoadVoiceResult;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the screen for the presenter, as the listener for the recorder, the lyrics audio view
 * and the completion dialog, and as the click handler for its own buttons.
 */
public class SingSongDetailActivity extends APresenter<SongDetailPresenter> implements SongRecordController.LifecycleCallback, SongRecordController.RecordCallback, SongRecordController.SongCallback, SongPlaybackListener, ListenCompleteDialog.CompleteListener, LyricsAudioView.StateChangeListener {

    private LyricsAudioView audioView;
    private LyricsDisplayView lyricsView;
    private RecordAnimationView recordProgressView;
    private FeedbackImageView backButton;
    private FeedbackTextView titleView;
    private FeedbackTextView singTogetherButton;
    private ImageView collectButton;
    private FeedbackTextView listenSongButton;

    private ConstraintLayout containerLayout;
    private SongRecordController songRecorder;
    /**
     * Songs in play order, indexed by currentIndex. handleIntent or onSongSelected replace it, and
     * onSongsLoaded appends pages to it.
     */
    private ArrayList<SongBriefBean> songs;
    /**
     * When set, the next onResume schedules playCurrentRunnable once and then clears the flag.
     */
    private boolean autoPlay = false;
    /**
     * A one-shot command from the intent ("playSong" or "recordSong") that the next onResume
     * carries out and then clears.
     */
    private String action;
    private ListenCompleteDialog completeListenDialog;
    private int currentIndex;
    /**
     * True while listening. startRecording sets it false and resetPlayerView or playSongAt set it
     * back, so callbacks use it to tell the two modes apart.
     */
    private boolean isPlayMode = true;
    /**
     * Set in onPause only when listening and audio was playing, so onResume restarts playback just
     * in that case.
     */
    private boolean pausedByLeave = false;
    /**
     * Marks that switchSongWithShare paused playback, so dismissing the share dialog resumes it
     * only if it was playing before.
     */
    private boolean shared = false;
    private boolean fromCollection = false;
    /**
     * Becomes true when an uncollect succeeds on a screen opened from the collection list. finish
     * checks it to post a change event.
     */
    private boolean collectionChanged = false;
    /**
     * Cleared once a page comes back with fewer than 10 songs, or when the list size stops being a
     * multiple of 10. After that playSongAt stops requesting pages.
     */
    private boolean canLoadMore = true;
    /**
     * Index of a locked neighbour song whose share was clicked, or -1 for none. The next onResume
     * sends collectSong for it and then resets it.
     */
    private int shouldDismissCollectIndex = -1;
    /**
     * Time of the last onResume. It starts at 0, so the first resume always passes the one-second
     * check.
     */
    private long lastTime = 0;
    /**
     * Local path of the original song that onMusicReady hands over. onRecordStart binds it to the
     * audio view once and then clears it.
     */
    private String pendingFilePath;

    /**
     * Puts the list under "songs" and the start index under "position", the extras that
     * handleIntent reads first.
     */
    public static void launch(Context context, ArrayList<SongBriefBean> songs, int position) {
        Intent intent = new Intent(context, SingSongDetailActivity.class);
        intent.putExtra("songs", songs);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected ModelProvider<SongDetailPresenter> setModel() {
        return new ModelProvider<SongDetailPresenter>() {

            @Override
            public Class<? extends SongDetailPresenter> getModelClass() {
                return SongDetailPresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.ss_activity_sing_song_detail_acitivity;
            }
        };
    }

    /**
     * A relaunch while the activity is alive goes through the same intent parsing. The new action
     * or autoPlay then takes effect in the onResume that follows.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void doCreate() {
        if (HeadsetUtils.isBluetoothHeadsetConnected()) {
            HeadsetUtils.showUnsupportedToast(this);
        }
        UmengEventTracker.track(this, "homepage_to_sing_song_click_android");
        // The intent is parsed before the views are looked up, so the list and index are ready for
        // onResume. handleIntent may also finish the activity here.
        handleIntent(getIntent());

        containerLayout = findViewById(R.id.container);

        audioView = get(R.id.lyrics_audio_view);
        audioView.setOnStateChangeListener(this);
        // Posted so it runs after layout, when the container has real sizes. The drag area uses
        // the longer side as width and the shorter as height: a 1080 by 1920 container gives
        // RectF(0, 0, 1920, 1080).
        containerLayout.post(new Runnable() {
            @Override
            public void run() {
                audioView.setDragArea(new RectF(0, 0, Math.max(containerLayout.getWidth(), containerLayout.getHeight()), Math.min(containerLayout.getWidth(), containerLayout.getHeight())));
            }
        });
        lyricsView = get(R.id.lyrics_display_view);
        recordProgressView = get(R.id.record_progress);
        titleView = get(R.id.ss_title);
        backButton = get(R.id.ss_back);
        collectButton = get(R.id.ss_collect);
        singTogetherButton = get(R.id.sing_together);
        listenSongButton = get(R.id.listen_song);
        setOnClickListener(this, R.id.ss_back, R.id.sing_together, R.id.listen_song, R.id.ss_collect);

        // The animals start hidden. onExpandChanged shows them only while the audio view is
        // expanded.
        initAnimals();
        setAnimalsVisible(false);
    }

    /**
     * Chooses one of four routes. A non-empty "songs" list replaces the list, clamps "position" (7
     * with 5 songs becomes 0) and turns on autoPlay. A "playSong" or "recordSong" action without a
     * list keeps the current list and moves currentIndex to the song whose id matches "songId". A
     * bare positive songId asks the presenter for that song, which comes back in onSongSelected.
     * Anything else closes the screen.
     */
    private void handleIntent(Intent intent) {
        if (HeadsetUtils.isBluetoothHeadsetConnected()) {
            HeadsetUtils.showUnsupportedToast(this);
        }
        ArrayList<SongBriefBean> response = intent.getParcelableArrayListExtra("songs");
        int songId = intent.getIntExtra("songId", -1);
        action = intent.getStringExtra("action");
        // Reset on every intent, so only the songId-only route can mark the screen as opened from
        // the collection.
        fromCollection = false;
        LogUtil.logInfo(TAG, "handleIntent: " + songId);
        if (response != null && response.size() > 0) {
            this.songs = response;
            currentIndex = intent.getIntExtra("position", 0);
            if (currentIndex < 0 || currentIndex >= this.songs.size()) {
                currentIndex = 0;
            }
            autoPlay = true;
        } else if ("playSong".equals(action) || "recordSong".equals(action)) {
            autoPlay = false;
            if (songId > 0) {
            for (SongBriefBean song : this.songs) {
                if (song.getId() == songId) {
                    currentIndex = this.songs.indexOf(song);
                }
            }}
        } else if (songId > 0) {
            autoPlay = false;
            fromCollection = intent.getBooleanExtra("fromCollection", false);
            model.loadSongDetail(songId);
        } else {
            finish();
        }
    }


    /**
     * Each step below is guarded so it acts only on state left by handleIntent, onPause or the
     * share dialog. A second resume within 1000 ms skips all of them, which keeps one pending
     * action from running twice.
     */
    @Override
    protected void onResume() {
        ignoreEyeProtection(true);
        super.onResume();
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastTime;
        lastTime = System.currentTimeMillis();
        Log.i(TAG, "onResume: diff " + diff);
        // A resume within a second of the previous one is ignored
        if (diff > 1000) {
            if (action != null) {
                if ("playSong".equals(action)) {
                    playCurrentSong();
                } else if ("recordSong".equals(action)) {
                    startRecording();
                }
                action = null;
            }
            if (autoPlay && !audioView.isPlaying()) {
                autoPlay = false;
                // The first playback is delayed by 1000 ms through a held Runnable, so onDestroy
                // can cancel it if the screen closes first.
                audioView.postDelayed(playCurrentRunnable, 1000);
            }
            // The bounds check protects against the list changing after the share click. The
            // boolean tells the presenter whether the shared song lies after the current one.
            if (shouldDismissCollectIndex >= 0 && shouldDismissCollectIndex < songs.size()) {
                model.collectSong(songs.get(shouldDismissCollectIndex).getId(), shouldDismissCollectIndex > currentIndex);
                shouldDismissCollectIndex = -1;
            }

            // In record mode the recorder gets its own resume. In play mode only playback paused
            // by onPause is restarted.
            if (!isPlayMode) {
                songRecorder.onResume();
            }
            if (pausedByLeave) {
                pausedByLeave = false;
                audioView.play();
            }
            if (fromCollection) {
                singTogetherButton.setVisibility(View.INVISIBLE);
            }
        } else {
            Log.i(TAG, "onResume: return");
        }
    }

    /**
     * Type 0 means offline and also ends any processing state; type 1 means online. Other values
     * change nothing.
     */
    @Override
    protected void netConnectNotice(int NetType) {
        if (NetType == 0) {
            processing(false);
            audioView.setNetworkStatus(false);
        } else if (NetType == 1) {
            audioView.setNetworkStatus(true);
        }
    }

    /**
     * The recorder is paused first when it exists. The audio view is always paused, but
     * pausedByLeave records whether onResume should undo that.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (songRecorder != null) {
            songRecorder.onPause();
        }
        if (isPlayMode && audioView.isPlaying()) {
            pausedByLeave = true;
        } else {
            pausedByLeave = false;
        }
        audioView.pause();
    }

    /**
     * Binds each idle animal to its clicked twin, then turns on hardware acceleration for every
     * direct Lottie child of the container. Nested views are not visited.
     */
    private void initAnimals() {
        bindAnimalClick(R.id.bird, R.id.clicked_bird);
        bindAnimalClick(R.id.fish, R.id.clicked_fish);
        bindAnimalClick(R.id.mole, R.id.clicked_mole);
        bindAnimalClick(R.id.kangaroo, R.id.clicked_kangaroo);
        bindAnimalClick(R.id.raccoon, R.id.clicked_raccoon);
        bindAnimalClick(R.id.panda, R.id.clicked_panda);
        for (int i = 0; i < containerLayout.getChildCount(); i++) {
            View child = containerLayout.getChildAt(i);
            if (child instanceof LottieAnimationView) {
                LottieUtils.enableHardwareAcceleration((LottieAnimationView) child);
            }
        }
    }

    /**
     * A tap swaps the idle animal for its clicked twin until the twin's animation ends, then swaps
     * back. The twin is made clickable so it takes touches while shown.
     */
    private void bindAnimalClick(int id, int clickedId) {
        final LottieAnimationView animal = findViewById(id);
        final LottieAnimationView clicked = findViewById(clickedId);
        clicked.setClickable(true);
        animal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing in record mode.
                if (isPlayMode) {
                    animal.setVisibility(View.INVISIBLE);
                    clicked.setVisibility(View.VISIBLE);
                    clicked.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The listener removes itself so repeated taps don't stack listeners
                            // on the same view.
                            clicked.removeAnimatorListener(this);
                            animal.setVisibility(View.VISIBLE);
                            clicked.setVisibility(View.INVISIBLE);
                        }
                    });
                    clicked.playAnimation();
                }
            }
        });
    }

    /**
     * Showing resumes the idle animations. Hiding pauses them and also hides every clicked twin,
     * so none is left frozen on screen.
     */
    private void setAnimalsVisible(boolean visible) {
        setAnimalState(R.id.bird, visible);
        setAnimalState(R.id.fish, visible);
        setAnimalState(R.id.mole, visible);
        setAnimalState(R.id.kangaroo, visible);
        setAnimalState(R.id.raccoon, visible);
        setAnimalState(R.id.panda, visible);
        setAnimalState(R.id.sandy_beach, visible);
        setAnimalState(R.id.coconut_tree, visible);
        if (!visible) {
            setAnimalState(R.id.clicked_bird, false);
            setAnimalState(R.id.clicked_fish, false);
            setAnimalState(R.id.clicked_mole, false);
            setAnimalState(R.id.clicked_kangaroo, false);
            setAnimalState(R.id.clicked_raccoon, false);
            setAnimalState(R.id.clicked_panda, false);
        }
    }

    private void setAnimalState(int id, boolean visible) {
        LottieAnimationView animal = findViewById(id);
        animal.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            animal.resumeAnimation();
        } else {
            animal.pauseAnimation();
        }
    }

    /**
     * Kept as a field so the same instance can be passed to postDelayed in onResume and to
     * removeCallbacks in onDestroy.
     */
    private Runnable playCurrentRunnable = new Runnable() {
        @Override
        public void run() {
            playCurrentSong();
        }
    };

    /**
     * Moves to the neighbour song in the given direction, and does nothing at either end of the
     * list. A locked neighbour (isLock 1) opens a share dialog instead of playing, and a share
     * click queues that neighbour for onResume. An unlocked neighbour plays at once with
     * changeLockState false. Playback paused here is resumed when the dialog closes, tracked by
     * shared.
     */
    private void switchSongWithShare(final boolean next) {
        if (audioView.isPlaying()) {
            audioView.pause();
            shared = true;
        }
        // The bounds check mirrors the ones in playNextSong and playLastSong. For example, at
        // index 4 of 5 songs, next is ignored.
        if ((next && currentIndex < songs.size() - 1) || (!next && currentIndex > 0)) {
            SongBriefBean songBriefBean = songs.get(currentIndex + (next ? 1 : -1));
            if (songBriefBean.getIsLock() == 1) {
                ShareDialogLauncher.prepareSharePicDialog(this, new ShareDialogLauncher.ShareDialogCallback() {
                    @Override
                    public void onSharePicPrepared(ShareDialog shareDialog) {
                        if (shareDialog != null) {
                            shareDialog.setShareClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    shouldDismissCollectIndex = currentIndex + (next ? 1 : -1);
                                    if (completeListenDialog != null) {
                                        completeListenDialog.dismiss();
                                    }
                                }
                            }).addOnDismissListener(new BaseDialogView.DismissListener() {
                                @Override
                                public void onDismiss(BaseDialogView dialogView) {
                                    if (shared) {
                                        shared = false;
                                        audioView.play();
                                    }
                                }
                            }).show();
                        }
                    }
                }, R.layout.ss_share_dialog);
            } else {
                if (next) {
                    playNextSong(false);
                } else {
                    playLastSong(false);
                }
                if (completeListenDialog != null) {
                    completeListenDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by checkClickAccess are dropped before any button logic runs.
        if (!checkClickAccess()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ss_back) {
            onBackPressed();
        } else if (id == R.id.sing_together) {
            UmengEventTracker.track(this, "kid_song2_to_sing_song2_click_android");
            startRecording();
        } else if (id == R.id.listen_song) {
            // Only in record mode. It asks the recorder to go back to listening, which comes back
            // through onBackToListen.
            if (!isPlayMode) {
                songRecorder.requestListenMode();
                MusicPlayer.getInstance().play(this, "back_to_listen_song_clicked");
            }
        } else if (id == R.id.ss_collect) {
            // The button is made unclickable before the request. onCollectResult or
            // onUncollectResult make it clickable again, so a second tap can't send a duplicate
            // request.
            if (collectButton.isSelected()) {
                collectButton.setClickable(false);
                uncollectSong();
            } else {
                collectButton.setClickable(false);
                collectSong();
            }
        }
    }

    /**
     * Replays the action string that noNetAlertWithAction stored, along with its boolean extra
     * where one was given. If the network is still missing it returns before dismissing, so the
     * view stays up.
     */
    @Override
    public void onRequest(NoNetView noNetView) {
        if (checkIfNoNetWithToast()) return;
        switch (noNetView.getAction()) {
            case "play_next_song":
                playNextSong((boolean) noNetView.getExtra());
                break;
            case "play_last_song":
                playLastSong((boolean) noNetView.getExtra());
                break;
            case "play_current_song":
                playCurrentSong();
                break;
            case "sing_this_song":
                startRecording();
                break;
            case "start_music":
                audioView.play();
                break;
            case "check_share":
                switchSongWithShare((boolean) noNetView.getExtra());
                break;
        }
        noNetView.dismiss();
    }

    /**
     * A song loaded by id becomes a one-element list and plays at once.
     */
    @Override
    public void onSongSelected(SongBriefBean response) {
        songs = new ArrayList<>();
        songs.add(response);
        currentIndex = 0;
        playSongAt(0);
    }

    /**
     * Pages come 10 at a time, so a short or empty page marks the end. For example, a page of 4
     * songs appends them and stops further loading.
     */
    @Override
    public void onSongsLoaded(List<SongBriefBean> songs) {
        if (songs != null && songs.size() > 0) {
            this.songs.addAll(songs);
            if (songs.size() < 10) {
                canLoadMore = false;
            }
        } else {
            canLoadMore = false;
        }
    }

    /**
     * Blocked offline with the action saved for onRequest. At the last index nothing happens. With
     * changeLockState the newly current song is unlocked locally and posted on RxBus.
     */
    @Override
    public void playNextSong(boolean changeLockState) {
        if (noNetAlertWithAction("play_next_song", changeLockState)) return;
        if (currentIndex < songs.size() - 1) {
            currentIndex++;
            playSongAt(currentIndex);
            if (changeLockState) {
                SongBriefBean song = songs.get(currentIndex);
                song.setIsLock(0);
                saveSong(song);
            }
        }


    }

    @Override
    public void playLastSong(boolean changeLockState) {
        if (noNetAlertWithAction("play_last_song", changeLockState)) return;
        if (currentIndex > 0) {
            currentIndex--;
            playSongAt(currentIndex);
            if (changeLockState) {
                SongBriefBean song = songs.get(currentIndex);
                song.setIsLock(0);
                saveSong(song);
            }
        }
    }

    /**
     * Unlike playSongAt, this first checks the network and saves "play_current_song" for a retry.
     */
    private void playCurrentSong() {
        audioView.setVisibility(View.VISIBLE);
        if (noNetAlertWithAction("play_current_song")) return;
        playSongAt(currentIndex);
    }

    /**
     * Binds the song after the storage permission request. The position is checked against the
     * list because the callback can run after the list changed. The next and previous flags come
     * from the neighbours: position 0 of 3 gives true and false.
     */
    private void playSongAt(final int position) {
        audioView.setVisibility(View.VISIBLE);
        obtainPermission(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (position >= 0 && position < songs.size()) {
                    titleView.setText(songs.get(position).getName());
                    collectButton.setSelected(songs.get(position).getIsCollect() == 1);
                    lyricsView.setVisibility(View.INVISIBLE);
                    audioView.bindSong(songs.get(position), position + 1 < songs.size(), position - 1 >= 0);
                    audioView.expand();
                    isPlayMode = true;
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // Preloads the next page once two or fewer songs remain. With 20 songs and position 18, 20
        // % 10 is 0, so page 3 of size 10 is requested. With 15 songs the size shows the last page
        // was short, so loading stops.
        if (model != null && canLoadMore && songs.size() - position <= 2) {
            if (songs.size() % 10 == 0) {
                model.loadSongs(songs.size() / 10 + 1, 10);
            } else {
                canLoadMore = false;
            }
        }
        ignoreEyeProtection(true);

    }

    /**
     * Playback is paused before the checks. When recording is refused the view plays again, and
     * when the network is missing onRequest later retries with "sing_this_song".
     */
    private void startRecording() {
        audioView.pause();
        if (noNetAlertWithAction("sing_this_song")) return;
        obtainPermission(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    isPlayMode = false;
                    // The song title names both the mix file (title plus ".m4a") and the recording
                    // folder. The accompaniment and original-singer URLs are joined by
                    // ServiceParams.
                    final SongBriefBean song = songs.get(currentIndex);
                    String title = song.getName();
                    songRecorder = new SongRecordController(SingSongDetailActivity.this,
                            recordProgressView,
                            StoragePaths.singSongAudioMixDir + File.separator + title + ".m4a", title,
                            StoragePaths.singSongRecordDir + File.separator + title,
                            ServiceParams.joinUrl(song.getMusicUrl()), StoragePaths.singSongAccompanyDir,
                            ServiceParams.joinUrl(song.getSongUrl()), StoragePaths.originalSingerDir, true);
                    songRecorder.setRecordCallback(SingSongDetailActivity.this);
                    songRecorder.setSongCallback(SingSongDetailActivity.this);
                    songRecorder.setListenCallback(SingSongDetailActivity.this);
                    songRecorder.switchToSingTogether();
                } else {
                    audioView.play();
                }
            }
        }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        ignoreEyeProtection(true);
    }

    /**
     * Restores the play-mode buttons and hides the recording progress and lyrics. Only then, and
     * only when asked, does it start the current song again.
     */
    private void resetPlayerView(boolean play) {
        listenSongButton.setVisibility(View.INVISIBLE);
        singTogetherButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        collectButton.setVisibility(View.VISIBLE);
        recordProgressView.setVisibility(View.INVISIBLE);
        lyricsView.setVisibility(View.INVISIBLE);
        isPlayMode = true;
        if (play) {
            playCurrentSong();
        }
    }

    /**
     * The request id comes from the current song. The reply arrives in onCollectResult, which
     * updates the same index.
     */
    private void collectSong() {
        if (currentIndex < songs.size()) {
            SongBriefBean item = songs.get(currentIndex);
            if (item != null) {
                model.upvoteSong(item.getId());
            }
        }
    }

    private void uncollectSong() {
        if (currentIndex < songs.size()) {
            SongBriefBean item = songs.get(currentIndex);
            if (item != null) {
                model.cancelUpvote(item.getId());
            }
        }
    }

    /**
     * On success the selected state, a toast and the bean's isCollect flag follow. The bean is
     * posted on RxBus in both outcomes of the click, and the button is re-enabled in both.
     */
    @Override
    public void onCollectResult(boolean success) {
        if (success) {
            UmengEventTracker.track(this, "save_kid_song2_click_android");
            collectButton.setSelected(true);
            collectButton.setClickable(true);
            ToastUtils.showLong(this, getString(R.string.lib_toast_collect_success));
            SongBriefBean song = songs.get(currentIndex);
            song.setIsCollect(1);
            saveSong(song);
        } else {
            collectButton.setClickable(true);
        }
    }

    /**
     * Setting collectionChanged here lets finish tell listeners that the collection list changed.
     */
    @Override
    public void onUncollectResult(boolean success) {
        if (success) {
            if (fromCollection) {
                collectionChanged = true;
            }
            collectButton.setSelected(false);
            collectButton.setClickable(true);
            SongBriefBean song = songs.get(currentIndex);
            song.setIsCollect(0);
            saveSong(song);
        } else {
            collectButton.setClickable(true);
        }
    }

    private void saveSong(SongBriefBean song) {
        if (song != null) {
            RxBus.getInstance().post(song);
        }
    }

    /**
     * Closes the mixing dialog, then starts the screen found by the tag
     * "SingTogetherShareActivity". It passes the local file path, the upload's web path and the
     * ids from the commit result. The player is reset without playback, so returning shows the
     * listening layout.
     */
    @Override
    public void onCommitResult(SongBriefBean songBriefBean, UpLoadVoiceResult upResponse, File file, CommitSongResult response) {
        if (songRecorder != null) {
            songRecorder.dismissMixingDialog();
        }
        UmengEventTracker.track(this, "mix_song2_success_android");

        Intent intent = new Intent(this, RouterT.getClassByTag("SingTogetherShareActivity"));
        ActivityIntents.SongDetailIntentBuilder.putSongDetailExtras(
                intent,
                "0", file.getAbsolutePath(), songBriefBean.getImg(),
                upResponse.getWebPath(), songBriefBean.getName(),
                songBriefBean.getId(), false,
                null, -1,
                null, response.getUserSingSongId(),
                response.getType(), false, -1);
        resetPlayerView(false);
        startActivity(intent);
    }

    /**
     * Despite its name, this handles a failed mix. The dialog's first action uploads the raw file
     * if it still exists, and the second closes the screen when offline or plays the song again
     * otherwise.
     */
    @Override
    public void onRecordingReady(final File file) {
        UmengEventTracker.track(SingSongDetailActivity.this, "mix_song2_fail_android");
        songRecorder.dismissMixingDialog();
        songRecorder.showMixingFailedDialog(new Runnable() {
            @Override
            public void run() {
                if (file.exists() && file.isFile()) {
                    model.uploadSongVoice(SingSongDetailActivity.this, songs.get(currentIndex), file);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (checkIfNoNet()) {
                    finish();
                } else {
                    playCurrentSong();
                }
            }
        });
    }

    /**
     * Same failure dialog as onRecordingReady, except the upload uses the context, song and file
     * that were passed in rather than the current index.
     */
    @Override
    public void downloadSong(final Context context, final SongBriefBean songBriefBean, final File file) {
        songRecorder.dismissMixingDialog();
        UmengEventTracker.track(SingSongDetailActivity.this, "mix_song2_fail_android");
        songRecorder.showMixingFailedDialog(new Runnable() {
            @Override
            public void run() {
                model.uploadSongVoice(context, songBriefBean, file);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (checkIfNoNet()) {
                    finish();
                } else {
                    playCurrentSong();
                }
            }
        });
    }

    @Override
    public void onPlayStarted() {
        if (!isPlayMode) {
            songRecorder.showRecordAnimation();
        }
    }

    /**
     * In play mode, a screen opened from the collection simply goes back. Otherwise the dialog is
     * created once and reused, offering next only when the song isn't the last, and the play is
     * reported. In record mode the recorder is told, and the listen button stays unclickable until
     * the next onSingStart.
     */
    @Override
    public void onPlayCompleted() {
        if (isPlayMode) {
            if (fromCollection) {
                onBackPressed();
            } else {
                if (completeListenDialog == null) {
                    completeListenDialog = new ListenCompleteDialog(this);
                    completeListenDialog.setOnComplete(this);
                }
                completeListenDialog.showComplete(songs.get(currentIndex).getName(), !isLastSong());
                model.recordPlay(songs.get(currentIndex).getId());
                ignoreEyeProtection(false);
            }
        } else {
            if (songRecorder != null) {
                listenSongButton.setClickable(false);
                songRecorder.onPlayComplete();
            }
        }
    }

    private boolean isLastSong() {
        return currentIndex == songs.size() - 1;
    }

    /**
     * The sing button stays disabled while loading so recording can't start before the buffer is
     * ready. The processing indicator is shown only in play mode.
     */
    @Override
    public void onLoadStarted() {
        if (isPlayMode) {
            processing(true);
        }
        singTogetherButton.setEnabled(false);
    }

    @Override
    public void onBufferReady() {
        if (isPlayMode) {
            processing(false);
        }
        singTogetherButton.setEnabled(true);
    }

    /**
     * Returns true when the move was blocked, by click throttling or a missing network with
     * "check_share" saved for retry. It returns false after switchSongWithShare has handled the
     * move.
     */
    @Override
    public boolean hasNext() {
        if (!checkClickAccess()) {
            return true;
        }
        if (noNetAlertWithAction("check_share", true)) {
            return true;
        }
        switchSongWithShare(true);
        return false;
    }

    @Override
    public boolean hasPrevious() {
        if (!checkClickAccess()) {
            return true;
        }
        if (noNetAlertWithAction("check_share", false)) {
            return true;
        }
        switchSongWithShare(false);
        return false;
    }

    /**
     * The progress bar and the two lyric lines track playback only while recording.
     */
    @Override
    public void onProgressUpdate(int progress, int duration) {
        if (!isPlayMode) {
            recordProgressView.updateProgress(progress, duration);
        }
    }

    @Override
    public void onChineseLine(String line) {
        if (!isPlayMode) {
            lyricsView.setCLyrics(line);
        }
    }

    @Override
    public void onEnglishLine(String line) {
        if (!isPlayMode) {
            lyricsView.setELyrics(line);
        }
    }

    @Override
    public void onRetryPlay() {
        playCurrentSong();
    }

    /**
     * Returns the result of noNetAlertWithAction. When it blocks, onRequest later resumes playback
     * under "start_music".
     */
    @Override
    public boolean onPlayRequested() {
        return noNetAlertWithAction("start_music");
    }

    /**
     * While the audio view is collapsed, the sing, listen and collect buttons ignore taps.
     */
    @Override
    public void onOperationStateChanged(boolean expanded) {
        singTogetherButton.setClickable(expanded);
        listenSongButton.setClickable(expanded);
        collectButton.setClickable(expanded);
    }

    @Override
    public void onExpandChanged(boolean expanded) {
        setAnimalsVisible(expanded);
    }

    @Override
    public void onReplayClick() {
        UmengEventTracker.track(this, "replay_kid_song2_click_android");
        playCurrentSong();
        if (completeListenDialog != null) {
            completeListenDialog.dismiss();
        }
    }

    @Override
    public void onShareNextClick() {
        switchSongWithShare(true);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    /**
     * Back works only in play mode, so it can't leave the screen while a recording is in progress.
     */
    @Override
    public void onBackPressed() {
        if (isPlayMode) {
            audioView.pause();
            super.onBackPressed();
        }
    }

    /**
     * Every exit path, including onBackClick and the failure dialogs, passes here, so the
     * collection change event is posted once on close.
     */
    @Override
    public void finish() {
        if (collectionChanged) {
            EventRelay.getInstance().post(new Object());
        }
        super.finish();
    }

    /**
     * These two act only in record mode and keep the backing audio in step with the recorder.
     */
    @Override
    public void onResume2() {
        if (!isPlayMode && !audioView.isPlaying()) {
            audioView.play();
        }
    }

    @Override
    public void onPause2() {
        if (!isPlayMode && audioView.isPlaying()) {
            audioView.pause();
        }
    }

    /**
     * Hides the listening controls and the audio view while singing. The listen button becomes
     * clickable again.
     */
    @Override
    public void onSingStart() {
        audioView.pause();
        singTogetherButton.setVisibility(View.INVISIBLE);
        collectButton.setVisibility(View.INVISIBLE);
        audioView.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        listenSongButton.setClickable(true);
    }


    /**
     * Uploads the mixed file for the current song only if the path names an existing file. The
     * result then comes back in onCommitResult.
     */
    @Override
    public void onMixed(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            model.uploadSongVoice(this, songs.get(currentIndex), file);
        }
    }

    @Override
    public void onPauseRecord() {
        audioView.pause();
    }

    @Override
    public void onContinueRecord() {
        audioView.play();
    }

    /**
     * Returns to the listening layout. It plays again only when the screen was recording and the
     * listen choice was made.
     */
    @Override
    public void onBackToListen(final boolean listen, final boolean play) {
        resetPlayerView(!isPlayMode && listen);
    }

    /**
     * The pending autoplay is cancelled before the view is released, so it can't fire on a
     * released player.
     */
    @Override
    protected void onDestroy() {
        audioView.removeCallbacks(playCurrentRunnable);
        audioView.release();
        if (songRecorder != null) {
            songRecorder.release();
        }
        super.onDestroy();
    }

    @Override
    protected void screenOffCallback() {
        MusicPlayer.getInstance().release();
    }

    @Override
    public void onProgress() {

    }

    @Override
    public void onListenComplete() {

    }

    /**
     * Only the original song path is kept. onRecordStart uses it once recording begins.
     */
    @Override
    public void onMusicReady(String accPath, String songPath) {
        this.pendingFilePath = songPath;
    }

    /**
     * Shows the lyrics only when the original song file exists, then clears the path so a later
     * start won't bind it again. The listen button slides in 2000 ms later.
     */
    @Override
    public void onRecordStart() {
        if (pendingFilePath != null) {
            File file = new File(pendingFilePath);
            if (file.exists() && file.isFile()) {
                audioView.bindLocalSong(songs.get(currentIndex), file);
                lyricsView.setVisibility(View.VISIBLE);
            }
            pendingFilePath = null;
        }
        listenSongButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewSlideAnimator.slideInFromY(listenSongButton, 500, ViewSlideAnimator.hideOffset);
            }
        }, 2000);
    }

    @Override
    public void onConcatStart() {
    }
}
