package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer

/**
 * Each call returns a new QueuedMediaPlayer built with a null argument.
 */
object PlayHelperFactory : () -> QueuedMediaPlayer {

    override fun invoke() = QueuedMediaPlayer(null)
}
