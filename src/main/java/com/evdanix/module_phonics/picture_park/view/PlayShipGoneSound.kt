/*
 * Plays the bundled ship-gone raw resource on whichever player it receives.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_phonics.R

// 播放飞船离开的声音
internal object PlayShipGoneSound : (QueuedMediaPlayer) -> Unit {
    override fun invoke(player: QueuedMediaPlayer) {
        player.playRawResource(R.raw.phs_pic_park_learn_ship_gone)
    }
}
