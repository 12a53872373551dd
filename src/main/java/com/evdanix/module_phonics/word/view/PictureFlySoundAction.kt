/*
 * Stateless function object that plays the picture-fly sound from raw resources on whatever
 * QueuedMediaPlayer it is handed.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_phonics.R

object PictureFlySoundAction : (QueuedMediaPlayer) -> Unit {
    override fun invoke(player: QueuedMediaPlayer) {
        player.playRawResource(R.raw.phs_word_play_collect_picture_fly)
    }
}
