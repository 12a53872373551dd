/*
 * Plays the bundled ship-shining raw resource through the player it is given; it has no state.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_phonics.R

// 播放飞船闪烁的声音
internal object PlayShipShiningSound : (QueuedMediaPlayer) -> Unit {
    override fun invoke(player: QueuedMediaPlayer) {
        player.playRawResource(R.raw.phs_pic_park_learn_ship_shining)
    }
}
