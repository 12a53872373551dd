package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.effect.audioEffect.LocalMediaPlayHelper

object CreateAudioHelperFactory : () -> LocalMediaPlayHelper {
    /**
     * Each call builds a new helper, created with null.
     */
    override fun invoke(): LocalMediaPlayHelper = LocalMediaPlayHelper(null)
}
