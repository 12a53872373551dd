/*
 * Plays the picture park card-rotation raw sound on whichever QueuedMediaPlayer it is invoked
 * with.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_phonics.R

object RotationSoundEffect: Function1<QueuedMediaPlayer,Unit>{
    override fun invoke(player: QueuedMediaPlayer) {
        player.playRawResource(R.raw.phs_picture_park_practice_card_rotation)
    }
}
