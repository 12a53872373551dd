package com.evdanix.module_maincourse.correct_sound.view

import com.evdanix.module_library.effect.audioEffect.LocalMediaPlayHelper

object LocalMediaPlayerProvider2: () -> LocalMediaPlayHelper {

    /**
     * Returns a new player on every call, so callers never share one.
     */
    override fun invoke(): LocalMediaPlayHelper {
        return LocalMediaPlayHelper(null)
    }
}
