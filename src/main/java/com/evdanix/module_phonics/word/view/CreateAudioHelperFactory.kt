/*
 * A singleton factory that builds a new QueuedMediaPlayer with a null constructor argument on each
 * call.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer

object CreateAudioHelperFactory : () -> QueuedMediaPlayer {
    override fun invoke(): QueuedMediaPlayer = QueuedMediaPlayer(null)
}
