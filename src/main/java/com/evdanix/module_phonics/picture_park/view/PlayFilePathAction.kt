/*
 * Wraps a file path as a function that plays it on any given QueuedMediaPlayer.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer

class PlayFilePathAction(private val filePath: String) : (QueuedMediaPlayer) -> Unit {
    override fun invoke(helper: QueuedMediaPlayer) {
        helper.playPath(filePath)
    }
}
