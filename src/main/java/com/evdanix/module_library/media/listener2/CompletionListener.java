/*
 * Single-method callback interface whose onComplete is documented as signalling the end of
 * playback.
 */
package com.evdanix.module_library.media.listener2;

public interface CompletionListener {
    /**
     * 播放结束
     */
    void onComplete();
}
