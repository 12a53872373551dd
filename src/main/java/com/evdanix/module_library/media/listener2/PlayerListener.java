package com.evdanix.module_library.media.listener2;

/**
 * 播放器时的监听器
 */
public interface PlayerListener {

    /**
     * None of these methods has a default body. Adding a method here breaks every existing
     * implementation.
     */
    void onStart();

    /**
     * 更新进度回调
     */
    void onBufferUpdate(int bufferingScale);

    /**
     * 播放错误
     *
     * @param e 错误信息
     */
    void onError(Exception e);

    /**
     * 播放器状态发生变化
     *
     * @param playing 当前是否视频正在播放
     */
    void onPlayStateChanged(boolean playing);

    void onResumed();

    /**
     * 副本全屏状态发生变化
     *
     * @param fullScreen true：全屏， false：非全屏
     */
    void onFullScreenChanged(boolean fullScreen);

    /**
     * 声音状态发生变化
     *
     * @param mute 声音开关是否关闭
     */
    void onMuteChanged(boolean mute);

    /**
     * 加载状态发生变化
     *
     * @param loading 是否正在加载
     */
    void onLoadingChanged(boolean loading);

    void onLockChanged(boolean lock);
}
