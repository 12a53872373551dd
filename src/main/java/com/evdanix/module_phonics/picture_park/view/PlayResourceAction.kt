package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.effect.audioEffect.LocalMediaPlayHelper

/**
 * Deferred playback: the raw resource plays only once a helper is passed in.
 */
class PlayResourceAction(private val resId: Int ): (LocalMediaPlayHelper) -> Unit{
    override fun invoke(helper: LocalMediaPlayHelper){
        helper.playRawResource(resId)
    }
}
