/*
 * Wraps a raw resource id as a function value that, given a queued media player, asks that player
 * to play the resource.
 */
package com.evdanix.module_phonics.have_a_exam_level2.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer

/**
 * QueuedMediaPlayer.playRawResource的快捷方法
 */
class PlayRawResourceAction(private val resId: Int) : (QueuedMediaPlayer) -> Unit {
    override fun invoke(mediaPlayer: QueuedMediaPlayer) {
        mediaPlayer.playRawResource(resId)
    }
}
