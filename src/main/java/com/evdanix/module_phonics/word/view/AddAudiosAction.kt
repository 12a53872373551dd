/*
 * Wraps a fixed list of audio resource ids as a callback that enqueues them on whichever
 * QueuedMediaPlayer it is given.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer
import java.util.LinkedList

class AddAudiosAction(private val audios: LinkedList<Int>) : (QueuedMediaPlayer) -> Unit {
    override fun invoke(audioHelper: QueuedMediaPlayer) {
        with(audioHelper) {
            enqueue(audios)
        }
    }
}
