/*
 * Builds and returns a new QueuedMediaPlayer, passing null, each time this singleton function
 * object is invoked.
 */
package com.evdanix.module_maincourse.correct_sound.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer

object LocalMediaPlayerProvider2: () -> QueuedMediaPlayer {

    override fun invoke(): QueuedMediaPlayer {
        return QueuedMediaPlayer(null)
    }
}
