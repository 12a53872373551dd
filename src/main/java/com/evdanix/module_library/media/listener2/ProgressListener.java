package com.evdanix.module_library.media.listener2;

/**
 * Has one abstract method, so a lambda can implement it.
 */
public interface ProgressListener {
    /**
     * 播放进度变更
     *
     * @param played 播放进度
     */
    void onProgress(int played);
}
