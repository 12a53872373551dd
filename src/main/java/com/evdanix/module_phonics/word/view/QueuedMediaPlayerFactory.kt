package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.effect.audioEffect.LocalMediaPlayHelper

/**
 * Every call creates a new LocalMediaPlayHelper with a null argument.
 */
object QueuedMediaPlayerFactory : () -> LocalMediaPlayHelper {
    override fun invoke() = LocalMediaPlayHelper(null)
}
