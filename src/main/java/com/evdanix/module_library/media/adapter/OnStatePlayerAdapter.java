/*
 * Default PlayerListener that writes Info-level log lines under one tag for some callbacks and
 * ignores the rest. Subclasses can override only the events they need. The logging callbacks write
 * a fixed label, and only the two play-state methods add their flag to the text.
 */
package com.evdanix.module_library.media.adapter;

import android.util.Log;

import com.evdanix.module_library.media.listener2.PlayerListener;

/**
 * 每个状态的回调 默认回调
 */
public class OnStatePlayerAdapter implements PlayerListener {

    private final String tag = "OnStatePlayerAdapter";

    @Override
    public void onPlayStateChanged(boolean playing) {
        Log.i(tag, "onPlayPrepare："+playing);
    }

    /**
     * Left empty, so loading, buffer and mute events are dropped unless a subclass overrides them.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onBufferUpdate(int buffer) {

    }

    @Override
    public void onFullScreenChanged(boolean isFullScreen) {
        Log.i(tag, "onEnd");
    }

    @Override
    public void onLockChanged(boolean isLock) {
        Log.i(tag, "onIdle");
    }

    @Override
    public void onMuteChanged(boolean isMute) {

    }

    @Override
    public void onError(Exception e) {
        // Only the label is logged; the exception and its stack trace are not passed to Log.
        Log.i(tag, "onError");
    }

    public void onPlayStartPrepare(boolean playWhenReady) {
        Log.i(tag, "onPlayStartPrepare playWhenReady：" + playWhenReady);
    }

    @Override
    public void onStart() {
        Log.i(tag, "onPause");
    }

    @Override
    public void onResumed() {
        Log.i(tag, "onPlay");
    }
}
