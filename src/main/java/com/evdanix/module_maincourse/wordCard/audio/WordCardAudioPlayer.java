/*
 * Plays one audio URL at a time through a single shared MediaPlayer and reports START, COMPLETE,
 * ERROR and STOP to one listener. play does nothing while a player exists, so a new clip needs
 * release first. Completion, and the network or foreground checks after preparing, also release
 * the player. On an error with what -38 and extra 0 the player is rebuilt and play runs again,
 * once per prepare cycle, because retryCount returns to 0 on prepare or completion.
 */
package com.evdanix.module_maincourse.wordCard.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.evdanix.module_library.retrofit.net.NetJudge;
import com.evdanix.module_library.utils.ActivityStateUtils;

import java.io.IOException;

/**
 * 全局音频播放器
 */
public class WordCardAudioPlayer {

    private MediaPlayer player;
    /**
     * Set only when play creates a new player; release reports STOP to this listener.
     */
    private OnPlayStateListener listener;
    private static WordCardAudioPlayer instance;
    /**
     * Reached through the shared instance in the callbacks. It counts -38/0 errors since the last
     * successful prepare.
     */
    private int retryCount = 0;
    private boolean paused = false;

    public interface OnPlayStateListener {
        void onStateChanged(final PlayState state);
    }

    public enum PlayState {
        START,
        COMPLETE,
        ERROR,
        STOP,
    }

    /**
     * Creates the instance lazily when none exists yet.
     */
    public static WordCardAudioPlayer getInstance() {
        if (null == instance) {
            synchronized (WordCardAudioPlayer.class) {
                instance = new WordCardAudioPlayer();
            }
        }
        return instance;
    }

    public boolean isPlaying() {
        return null != player && player.isPlaying();
    }

    /**
     * Does nothing and sends no STOP when there is no player. Otherwise it stops playback if
     * running, reports STOP, then resets and releases the player and clears the field so the next
     * play builds a new one.
     */
    public void release() {
        if (null != player) {
            if (isPlaying()) {
                player.stop();
            }

            if (null != listener) {
                listener.onStateChanged(PlayState.STOP);
            }

            player.reset();
            player.release();
            player = null;
        }
    }

    public void play(final Context context, final String url, final OnPlayStateListener listener) {
        if (null == player) {
            // A call made while a player exists is ignored entirely, including the listener passed
            // to it.
            this.listener = listener;

            if (null != listener) {
                // START is sent before the data source is set, so a failing setDataSource produces
                // START followed by ERROR.
                listener.onStateChanged(PlayState.START);
            }

            player = new MediaPlayer();
            try {
                player.setDataSource(url);
                player.prepareAsync();
                // 播放完成后的回调
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // release sends STOP before COMPLETE is sent here, so a clip that plays
                        // through gives the listener STOP and then COMPLETE.
                        WordCardAudioPlayer.this.release();
                        instance.retryCount = 0;
                        if (null != listener) {
                            listener.onStateChanged(PlayState.COMPLETE);
                        }
                    }
                });

                // 准备完成后开始播放，条件不满足时释放
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (null != mp) {
                            // The clip starts before the network and foreground checks, so it may
                            // begin and be released at once, and release then reports STOP.
                            mp.start();
                            instance.retryCount = 0;
                            if (!NetJudge.isNetworkAvailable(context)) {
                                WordCardAudioPlayer.this.release();
                                return;
                            }
                            if (!ActivityStateUtils.isAppOnForeground(context)) {
                                WordCardAudioPlayer.this.release();
                                return;
                            }
                            // When paused is true, the freshly started clip is paused at once but
                            // stays prepared.
                            if (paused) {
                                mp.pause();
                            }
                        }
                    }
                });

                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // ERROR is sent for every error, including one that is retried, so a
                        // replay produces ERROR and then START.
                        if (null != listener) {
                            listener.onStateChanged(PlayState.ERROR);
                        }
                        if (null != mp) {
                            mp.reset();
                        }
                        // what 为 -38 且 extra 为 0 时重试一次
                        if (what == -38 && extra == 0) {
                            instance.retryCount += 1;
                            if (instance.retryCount >= 2) {
                                return false;
                            } else {
                                // 重播
                                player.release();
                                // Must be null before the replay, because play ignores calls while
                                // a player exists.
                                player = null;
                                WordCardAudioPlayer.this.play(context, url, listener);
                                return true;
                            }
                        } else {
                            return false;
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // setDataSource failed, so the player is released and cleared to let a later play
                // start fresh. A short toast is shown, then ERROR follows the START already sent.
                player.release();
                player = null;
                Toast.makeText(context, "没有找到原文件", Toast.LENGTH_SHORT).show();
                if (null != listener) {
                    listener.onStateChanged(PlayState.ERROR);
                }
            }
        }
    }
}
