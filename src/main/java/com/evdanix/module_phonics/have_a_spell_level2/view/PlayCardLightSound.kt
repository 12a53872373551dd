package com.evdanix.module_phonics.have_a_spell_level2.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_phonics.R

/**
 * An extension lambda, so it must be invoked on a QueuedMediaPlayer receiver.
 */
val PlayCardLightSound : QueuedMediaPlayer.()->Unit = {
    playRawResource(R.raw.phs_picture_park_practice_card_light)
}
