package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer

/**
 * Every call creates a new QueuedMediaPlayer with a null argument.
 */
object QueuedMediaPlayerFactory : () -> QueuedMediaPlayer {
    override fun invoke() = QueuedMediaPlayer(null)
}
