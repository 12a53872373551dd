/*
 * Wraps a fixed list of audio items as a callback that enqueues them on the player it receives.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer
import java.util.LinkedList

class AudioListAction(private val audios: LinkedList<Any>) : Function1<QueuedMediaPlayer, Unit> {
    override fun invoke(it: QueuedMediaPlayer) {
        it.enqueue(audios)
    }

}
