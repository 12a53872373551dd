/*
 * A single stateless callback that plays the raw card-rotation sound on whatever QueuedMediaPlayer
 * it is handed.
 */
package com.evdanix.module_phonics.have_a_spell_level2.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_phonics.R

object CardRotationSound : (QueuedMediaPlayer) -> Unit {
    override fun invoke(player: QueuedMediaPlayer) {
        player.playRawResource(R.raw.phs_picture_park_practice_card_rotation)
    }

}
