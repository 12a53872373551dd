package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.effect.audioEffect.LocalMediaPlayHelper
import com.evdanix.module_phonics.R

/**
 * An object, so it can be passed wherever a (LocalMediaPlayHelper) -> Unit is expected.
 */
object CardLightAction : (LocalMediaPlayHelper) -> Unit {
    override fun invoke(helper: LocalMediaPlayHelper) {
        helper.playRawResource(R.raw.phs_picture_park_practice_card_light)
    }
}
