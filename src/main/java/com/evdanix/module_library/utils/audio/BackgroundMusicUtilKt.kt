/*
 * Keeps the background-music on/off state as an int under voice_status in the share_app_data
 * store, where 0 means playing, and tells BackgroundMusicManager on each flip.
 */
package com.evdanix.module_library.utils.audio

import com.evdanix.module_library.manager.BackgroundMusicManager
import com.evdanix.module_library.storage.PreferenceStoreCache

/**
 * 开启/关闭背景音乐
 * @return true 开启 false 关闭
 */
fun switchBackgroundMusic(): Boolean {
    val status = PreferenceStoreCache.get("share_app_data").getInt("voice_status", -1)
    // Any value but 0, including an unset key read as -1, counts as off, so the switch turns music
    // on.
    return if (status == 0) {
        PreferenceStoreCache.get("share_app_data").put("voice_status", 1).apply()
        BackgroundMusicManager.dispatch(12)
        false
    } else {
        PreferenceStoreCache.get("share_app_data").put("voice_status", 0).apply()
        BackgroundMusicManager.dispatch(11)
        true
    }
}

/**
 * @return true 正在播放背景音乐
 */
fun isBackgroundMusicPlaying(): Boolean {
    val status = PreferenceStoreCache.get("share_app_data").getInt("voice_status", 0)
    return status == 0
}
