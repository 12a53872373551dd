/*
 * Sits between StarkidPlayer, the PlayerController's views and the screen's callbacks. Player
 * events update the controller first: seek bar range, end time, loading view, play-pause icon, and
 * the complete and error panels. They are then passed to the OnStatePlayerAdapter when one is
 * given. Clicks are split by view id: controller buttons act even without a PlayerInfo, and the
 * remaining ones are only forwarded to it. The prepared flag makes the first ready event load the
 * video; later ready events, in keep-screen-on mode, ask whether to continue.
 */
package com.evdanix.module_library.media.listener;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.evdanix.module_library.R;
import com.evdanix.module_library.media.adapter.OnStatePlayerAdapter;
import com.evdanix.module_library.media.adapter.PlayerInfo;
import com.evdanix.module_library.media.controller.PlayerController;
import com.evdanix.module_library.media.listener2.CompletionListener;
import com.evdanix.module_library.media.listener2.PlayerListener;
import com.evdanix.module_library.media.listener2.ProgressListener;
import com.evdanix.module_library.media.player.StarkidPlayer;
import com.evdanix.module_library.media.util.TimeFormatter;

/**
 * The one listener of a PlayerController: StarkidPlayer's events, the controller's clicks,
 * touches and seek bar. It updates the controller and passes the events on to the screen's
 * OnStatePlayerAdapter (player state) and PlayerInfo (buttons).
 * StarkidPlayer reports: onPlayStateChanged = ready, onFullScreenChanged = ended, onLockChanged =
 * idle, onMuteChanged = buffering, onStart = paused, onResumed = resumed, onBufferUpdate = progress
 * tick (seconds), ProgressListener.onProgress = loading visibility, onComplete = all sources
 * failed.
 */
public class PlayerListenerHelper implements PlayerListener, ProgressListener, CompletionListener,
        View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    private final PlayerController controller;
    private final OnStatePlayerAdapter stateAdapter;
    /** PlayerConfigBuilder.setTitle stores the complete panel type as the first title. */
    private final String completeType;
    /**
     * Starts false and is never set back, so only the first ready event calls loadVideo.
     */
    private boolean prepared = false;

    public PlayerListenerHelper(PlayerController controller, OnStatePlayerAdapter stateAdapter) {
        this.controller = controller;
        this.stateAdapter = stateAdapter;
        // The type is read once here, so the complete panel type is fixed for the helper's life;
        // btn_second and btn_third depend on it.
        this.completeType = controller.getOptions().getTitle();
    }

    private StarkidPlayer player() {
        return controller.getPlayer();
    }

    @Override
    public void onPlayStateChanged(boolean playWhenReady) {
        // Each ready event clears the completed flag that onFullScreenChanged set, for example
        // when playback starts again.
        player().setCompleteStatus(false);
        // The bar's range and the end label are refreshed on each ready event, so a new source
        // updates them.
        controller.setMax(player().getVideoTotalSeconds());
        controller.setEndTime(player().getVideoTotalTime());
        if (!prepared) {
            // First ready: play from the start, or seek to the saved second (play mode).
            prepared = true;
            controller.loadVideo();
        } else if (controller.isKeepScreenOn()) {
            // Ready at the saved second: ask, then go on playing from there.
            controller.setLoadingMaskVisibility(View.GONE);
            controller.showContinuePrompt();
        }
        controller.updatePlayPauseIcon();
        if (stateAdapter != null) {
            // For every ready event, the adapter hears both the prepare and the state change.
            stateAdapter.onPlayStartPrepare(playWhenReady);
            stateAdapter.onPlayStateChanged(playWhenReady);
        }
    }

    @Override
    public void onFullScreenChanged(boolean playWhenReady) {
        // On the ended event, progress updates stop and one final refresh sets the bar before the
        // complete panel for completeType is shown.
        player().setCompleteStatus(true);
        player().stopProgressUpdates();
        controller.refreshProgress();
        controller.showCompleteView(completeType);
        if (stateAdapter != null) stateAdapter.onFullScreenChanged(playWhenReady);
    }

    @Override
    public void onLockChanged(boolean playWhenReady) {
        if (stateAdapter != null) stateAdapter.onLockChanged(playWhenReady);
    }

    @Override
    public void onMuteChanged(boolean playWhenReady) {
        // Buffering shows the loading view; onProgress or onComplete hides it again.
        controller.setLoadingVisibility(View.VISIBLE);
        if (stateAdapter != null) stateAdapter.onMuteChanged(playWhenReady);
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        if (stateAdapter != null) stateAdapter.onLoadingChanged(loading);
    }

    @Override
    public void onStart() {
        controller.updatePlayPauseIcon();
        if (stateAdapter != null) stateAdapter.onStart();
    }

    @Override
    public void onResumed() {
        controller.updatePlayPauseIcon();
        if (stateAdapter != null) stateAdapter.onResumed();
    }

    @Override
    public void onBufferUpdate(int seconds) {
        // While the user drags, the tick leaves the bar alone so it does not jump back under the
        // finger.
        if (!controller.isDragging()) {
            controller.refreshProgress();
        }
        if (stateAdapter != null) stateAdapter.onBufferUpdate(seconds);
    }

    @Override
    public void onError(Exception e) {
        if (stateAdapter != null) stateAdapter.onError(e);
    }

    @Override
    public void onProgress(int visibility) {
        controller.setLoadingVisibility(visibility);
    }

    @Override
    public void onComplete() {
        // When all sources have failed, the loading view is hidden and the error panel shown;
        // error_retry removes that panel and replays.
        controller.setLoadingVisibility(View.GONE);
        controller.showErrorView();
        if (controller.getPlayerInfo() != null) controller.getPlayerInfo().onError();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        PlayerInfo info = controller.getPlayerInfo();
        // These first branches act on the controller whether or not a PlayerInfo is set; the
        // caption and collect branches notify it only when it is present.
        if (id == R.id.sk_controller_play_or_pause_bottom || id == R.id.btn_play_center) {
            controller.togglePlayPause();
            // Each control touch restarts the auto-hide timer.
            controller.scheduleHide();
        } else if (id == R.id.video_lock) {
            controller.setLocked(!controller.isLocked());
            if (controller.isLocked()) {
                controller.hideController();
            } else {
                controller.showController();
            }
            controller.scheduleHide();
        } else if (id == R.id.error_retry) {
            controller.removeErrorView();
            player().replay();
        } else if (id == R.id.btn_caption_switch) {
            controller.toggleCaption();
            if (info != null) info.onLyricsToggle(controller.isCaptionOn());
        } else if (id == R.id.video_collect) {
            // Reading this before toggleCollect is what makes onSaveClick's argument the old
            // state; moving it below the toggle would invert it.
            boolean collected = controller.isCollectSelected();
            controller.toggleCollect();
            if (info != null) info.onSaveClick(collected);
        } else if (id == R.id.btn_first) {
            controller.removeCompleteView();
            if (info != null) info.onReplayClick();
        } else if (info == null) {
            return;
        } else if (id == R.id.video_back) {
            info.onBackClick();
        } else if (id == R.id.complete_back) {
            info.onCloseClick();
        } else if (id == R.id.error_back) {
            info.onExitClick();
        } else if (id == R.id.video_sing_together) {
            info.onSingClick();
        } else if (id == R.id.btn_throw_screen) {
            info.onCastClick(player().getUrl(), player().getVideoCurrentMillions());
        } else if (id == R.id.btn_second) {
            // The song complete panel orders its buttons differently: there btn_second is sing and
            // btn_third is game. Every other panel type uses game and then the kid song.
            if ("type_listen_song_complete".equals(completeType)) {
                info.onToSingClick();
            } else {
                info.onPlayGameClick();
            }
        } else if (id == R.id.btn_third) {
            if ("type_listen_song_complete".equals(completeType)) {
                info.onPlayGameClick();
            } else {
                info.onKidSongClick();
            }
        } else if (id == R.id.dub_replay) {
            // The dubbing panel is removed before the screen is told.
            controller.removeCompleteView();
            info.onWatchOriginal();
        } else if (id == R.id.dub_record) {
            controller.removeCompleteView();
            info.onStartDubbing();
        }
    }

    /**
     * A tap on the player shows the controller (and the lock button) for five seconds, or hides
     * it when shown. While locked only the lock button comes and goes.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger lifting acts, once per tap, but every event is consumed so the touch
        // goes no further.
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        // Taps during the show or hide animation are ignored, so two animations never overlap.
        if (controller.isAnimating()) return true;
        if (controller.isLocked()) {
            // While locked, a tap only toggles the lock button.
            controller.toggleLock();
        } else if (controller.isControllerVisible()) {
            controller.onResume();
        } else {
            controller.onPause();
            controller.scheduleHide();
        }
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Progress is in seconds because setMax uses the video's total seconds. During a drag
            // the start label follows the thumb, but the player seeks only when the finger lifts.
            controller.setBeginTime(TimeFormatter.formatDuration(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The hide timer is cancelled so the controller stays on screen during the drag.
        player().setDragSeekBar(true);
        controller.cancelHide();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        player().setDragSeekBar(false);
        // The seek is in seconds, matching the bar's range.
        player().seekToSecond(seekBar.getProgress());
        controller.scheduleHide();
    }
}
