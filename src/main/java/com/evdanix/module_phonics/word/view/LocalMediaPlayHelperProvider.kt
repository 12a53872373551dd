/*
 * Creates a new QueuedMediaPlayer, built with a null argument, each time it is invoked.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer

object LocalMediaPlayHelperProvider : () -> QueuedMediaPlayer {
    override fun invoke(): QueuedMediaPlayer = QueuedMediaPlayer(null)
}
