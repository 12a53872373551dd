/*
 * Plays looping background music from app assets through one shared MediaPlayer, driven by integer
 * command codes. dispatch passes each code to handleType on the lazily created singleton, which
 * maps it to play, pause, resume, stop or release. The tens digit of the previous code decides
 * whether a resume continues the current music or starts its track over. Fades run a shared
 * one-second ValueAnimator whose listeners scale the volume, and cancelFade ends any fade before a
 * plain command touches the player.
 */
package com.evdanix.module_library.manager;

import com.evdanix.module_library.storage.PreferenceStoreCache;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_library.utils.LogUtil;

public class BackgroundMusicManager {
    private static BackgroundMusicManager instance;

    private float volumeLeft ;
    private float volumeRight ;
    private MediaPlayer player;
    /**
     * Set on a pause, including the moment a fade-out begins; resume and resumeWithFade act only
     * while it is true.
     */
    private boolean paused;
    /**
     * Asset name the player was built for; null means no player has been built since the last
     * reset.
     */
    private String currentTrack;
    /**
     * Last accepted command code, which handleType checks to choose between resuming and
     * restarting.
     */
    private int currentType;
    /**
     * One animator shared by both fades, always running from 1 to 0 over 1000 ms; the pause or
     * resume listeners are attached per fade and cleared afterwards.
     */
    private ValueAnimator fadeAnimator;
    private Animator.AnimatorListener pauseListener;
    private ValueAnimator.AnimatorUpdateListener pauseUpdateListener;
    private Animator.AnimatorListener resumeListener;
    private ValueAnimator.AnimatorUpdateListener resumeUpdateListener;


    private BackgroundMusicManager(){
        resetState();
    };
    @Override
    protected void finalize() throws Throwable {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                }
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionUtil.report(e);
        }

        super.finalize();
    }

    public static BackgroundMusicManager getInstance() {
        if (instance == null) {
            synchronized (BackgroundMusicManager.class) {
                if (instance == null) {
                    instance = new BackgroundMusicManager();
                }
            }
        }

        return instance;
    }
    /**
     * Resets both volumes to half, forgets the player and track, and clears paused; currentType is
     * left unchanged.
     */
    private void resetState(){
        volumeLeft=0.5f;
        volumeRight=0.5f;
        player=null;
        paused=false;
        currentTrack=null;
    }




    // 1x: main page music, 2x: treasure music, 100: release the player
    private void handleType(int type){
        // For example, 11 after 12 gives 12/10 = 1, so the paused main music resumes. 11 after 20
        // gives 2, so main_bgm.mp3 starts over. 11 after 100 gives 10, so a new player is built.
        int oldType=currentType;
        currentType=type;
        if (10 ==type){
            playTrack("main_bgm.mp3");
        }else if (12 ==type){
            pausePlayback();
        }else if (11 ==type){
            if (oldType/10==1){
                resume();
            }else {
                playTrack("main_bgm.mp3");
            }
        }else if (13 ==type){
            stopPlayback();
        }else if (20 ==type){
            playTrack("treasure_bgm.mp3");
        }else if (23 ==type){
            pausePlayback();
        }else if (24 ==type){
            pauseWithFade();
        }else if (21 ==type){
            if (oldType/10==2){
                resume();
            }else {
                playTrack("treasure_bgm.mp3");
            }
        }else if (22 ==type){
            if (oldType/10==2){
                resumeWithFade();
            }else {
                playTrack("treasure_bgm.mp3");
            }
        }else if (25 ==type){
            stopPlayback();
        }else if (100 ==type){
            pausePlayback();
            stopPlayback();
            release();
        }else {
            // Unknown codes change nothing and are not kept as the previous code, so they do not
            // affect the next resume decision.
            currentType=oldType;
        }
    }


    /**
     * The music button of the song list: music on (voice_status 0, the default) turns off (12),
     * otherwise on (11), as the other list screens switch it.
     */
    public static void switchVoice() {
        // The flag flips, 0 to 1 and any other value to 0, and is applied before the command is
        // sent.
        boolean on = PreferenceStoreCache.get("share_app_data").getInt("voice_status", 0) == 0;
        PreferenceStoreCache.get("share_app_data").put("voice_status", on ? 1 : 0).apply();
        dispatch(on ? 12 : 11);
    }

    public static void dispatch(int type){
        LogUtil.logInfo("BackgroundMusicManager","execute type: "+type);
        if (instance != null) {
            instance.handleType(type);
        } else {
            BackgroundMusicManager.getInstance().handleType(type);
        }
    }





    /**
     * A player is built only when no track is loaded or the name changed, and the old player is
     * released in the second case. Asking for the already loaded track restarts it from the
     * beginning.
     */
    private void playTrack(String trackName) {
        if (null == currentTrack){
            player = createPlayer(trackName);
            currentTrack = trackName;
        }else if (!currentTrack.equals(trackName)) {
            if (player != null) {
                stopPlayback();
                player.release();
            }
            player = createPlayer(trackName);
            currentTrack = trackName;
        }

        if (player == null) {
            Log.e("BackgroundMusicManager", "BackgroundMusicManager: background media player is null");
            return;
        }

        // Ends any fade first so its listeners cannot pause or rescale the player after it
        // restarts.
        cancelFade();
        // Stopping and then preparing puts a MediaPlayer into a state where start is allowed. The
        // same path therefore serves first play, replay and play after a stop.
        player.stop();
        player.setLooping(true);
        try {
            player.prepare();
            player.seekTo(0);
            player.start();
            paused = false;
        } catch (Exception e) {
            Log.e("BackgroundMusicManager", "BackgroundMusicManager: error state");
        }
    }

    /**
     * Ends any fade and stops the player. paused is cleared so resume will not try to start a
     * stopped player; only playTrack can prepare it again.
     */
    private void stopPlayback() {
        if (player != null) {
            cancelFade();
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            paused = false;
        }
    }
    private void pausePlayback() {
        if (player != null && player.isPlaying()) {
            cancelFade();
            try {
                player.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogUtil.logInfo("BackgroundMusicManager","pauseBackgroundMusic failed");
            }
            paused = true;
        }
    }

    /**
     * Restarts paused music with its volume rising from zero to the base level over one second.
     * The player starts in the animator's start callback.
     */
    private void resumeWithFade() {
        if (player != null && paused) {
            if (fadeAnimator == null) {
                fadeAnimator = ValueAnimator.ofFloat(1, 0);
                fadeAnimator.setInterpolator(new LinearInterpolator());
            } else {
                if (fadeAnimator.isRunning()) {
                    fadeAnimator.end();
                }
                clearAnimatorListeners();
                // Silences the player before it starts, so the fade-in begins from zero.
                player.setVolume(0, 0);
            }

            if (resumeUpdateListener == null) {
                resumeUpdateListener = animation -> onResumeVolumeUpdate(animation);
            }
            fadeAnimator.addUpdateListener(resumeUpdateListener);

            if (resumeListener == null) {
                resumeListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (player != null) {
                            player.start();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        clearAnimatorListeners();
                        restoreVolume();
                    }
                };
            }
            fadeAnimator.addListener(resumeListener);
            fadeAnimator.setDuration(1000);
            fadeAnimator.start();
            paused = false;
        }
    }

    private void onResumeVolumeUpdate(ValueAnimator animator) {
        // Uses the elapsed fraction, which grows from 0 to 1 while the animated value falls from 1
        // to 0. At half time with base 0.5, the volume is 0.25.
        float value = animator.getAnimatedFraction();
        if (player != null) {
            player.setVolume(volumeLeft * value, volumeRight * value);
        }
    }


    /**
     * Lowers the volume to zero over one second and pauses at the end, then restores the base
     * volume so a later plain resume is not silent. paused is set at once, before the fade
     * completes.
     */
    private void pauseWithFade() {
        if (player != null && player.isPlaying()) {
            if (fadeAnimator == null) {
                fadeAnimator = ValueAnimator.ofFloat(1, 0);
                fadeAnimator.setInterpolator(new LinearInterpolator());
            } else {
                if (fadeAnimator.isRunning()) {
                    fadeAnimator.end();
                }
                clearAnimatorListeners();
            }

            if (pauseUpdateListener == null) {
                pauseUpdateListener = animation -> onPauseVolumeUpdate(animation);
            }
            fadeAnimator.addUpdateListener(pauseUpdateListener);

            if (pauseListener == null) {
                pauseListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (player != null) {
                            player.pause();
                            clearAnimatorListeners();
                            restoreVolume();
                        }
                    }
                };
            }
            fadeAnimator.addListener(pauseListener);
            fadeAnimator.setDuration(1000);
            fadeAnimator.start();
            paused = true;
        }
    }

    /**
     * 音量渐弱的回调
     *
     */
    private void onPauseVolumeUpdate(ValueAnimator animator) {
        // The animated value falls from 1 to 0, so with base 0.5 a value of 0.4 sets both channels
        // to 0.2.
        float value = (float) animator.getAnimatedValue();
        if (player != null) {
            player.setVolume(volumeLeft * value, volumeRight * value);
        }
    }


    /**
     * Detaches every listener from the shared animator and drops the cached ones, so the next fade
     * builds and attaches only its own.
     */
    private void clearAnimatorListeners() {
        if (fadeAnimator != null) {
            fadeAnimator.removeAllUpdateListeners();
            fadeAnimator.removeAllListeners();
        }
        pauseListener = null;
        pauseUpdateListener = null;
        resumeListener = null;
        resumeUpdateListener = null;
    }

    /**
     * Ending a running fade fires its end callback at once, so a pending fade-out still pauses the
     * player before the base volume is restored.
     */
    private void cancelFade() {
        if (fadeAnimator != null) {
            if (fadeAnimator.isRunning()) {
                fadeAnimator.end();
            }
            clearAnimatorListeners();
            restoreVolume();
        }
    }

    private void restoreVolume() {
        if (player != null) {
            player.setVolume(volumeLeft, volumeRight);
        }
    }

    /**
     * Resumes without a fade only from a pause; after a stop, paused is false, so nothing happens.
     */
    private void resume() {
        if (player != null && paused) {
            cancelFade();
            player.start();
            paused = false;
        }
    }


    private void release() {
        if (player != null) {
            player.release();
        }
        resetState();
    }
    /**
     * Opens the asset by offset and length inside the packaged file, prepares it and applies the
     * base volume. Any failure returns null, which playTrack logs and skips.
     */
    private MediaPlayer createPlayer(String trackName) {
        MediaPlayer player;
        try {
            AssetFileDescriptor afd = ApplicationProxy.getAppInstance().getAssets().openFd(trackName);
            player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            player.prepare();
            player.setVolume(volumeLeft, volumeRight);
            afd.close();
        } catch (Exception e) {
            player = null;
            Log.e("BackgroundMusicManager", "error: " + e.getMessage(), e);
        }
        return player;
    }
}
