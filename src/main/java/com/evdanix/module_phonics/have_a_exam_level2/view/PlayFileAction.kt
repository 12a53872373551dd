/*
 * Wraps a file path as a function value that, given a queued media player, asks that player to
 * play the path.
 */
package com.evdanix.module_phonics.have_a_exam_level2.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer

/**
 * QueuedMediaPlayer.playPath的快捷方法
 */
class PlayFileAction(private val filePath: String) : (QueuedMediaPlayer) -> Unit {
    override fun invoke(mediaPlayer: QueuedMediaPlayer) {
        mediaPlayer.playPath(filePath)
    }
}
