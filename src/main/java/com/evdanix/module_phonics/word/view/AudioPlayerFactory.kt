package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.effect.audioEffect.LocalMediaPlayHelper

/**
 * Each call builds a new player, so callers never share one instance.
 */
internal val AudioPlayerFactory = { LocalMediaPlayHelper(null) }
