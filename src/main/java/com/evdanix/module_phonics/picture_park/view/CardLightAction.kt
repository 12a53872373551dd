package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_phonics.R

/**
 * An object, so it can be passed wherever a (QueuedMediaPlayer) -> Unit is expected.
 */
object CardLightAction : (QueuedMediaPlayer) -> Unit {
    override fun invoke(helper: QueuedMediaPlayer) {
        helper.playRawResource(R.raw.phs_picture_park_practice_card_light)
    }
}
