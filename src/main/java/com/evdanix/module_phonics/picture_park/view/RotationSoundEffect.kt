package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.effect.audioEffect.LocalMediaPlayHelper
import com.evdanix.module_phonics.R

/**
 * Plays the card-rotation sound on the given player.
 */
object RotationSoundEffect: Function1<LocalMediaPlayHelper,Unit>{
    override fun invoke(player: LocalMediaPlayHelper) {
        player.playRawResource(R.raw.phs_picture_park_practice_card_rotation)
    }
}
