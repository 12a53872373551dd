/*
 * Plays the bundled ship-enter raw resource on the player it receives; it holds no state.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_phonics.R

// 播放飞船进入的声音
internal object PlayShipEnterSound : (QueuedMediaPlayer) -> Unit {
    override fun invoke(player: QueuedMediaPlayer) {
        player.playRawResource(R.raw.phs_pic_park_learn_ship_enter)
    }
}
