package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.effect.audioEffect.LocalMediaPlayHelper

object LocalMediaPlayHelperProvider : () -> LocalMediaPlayHelper {
    /**
     * Each call creates a new helper rather than reusing one.
     */
    override fun invoke(): LocalMediaPlayHelper = LocalMediaPlayHelper(null)
}
