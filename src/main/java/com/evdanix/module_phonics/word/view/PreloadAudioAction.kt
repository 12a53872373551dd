/*
 * A singleton callback that enqueues two fixed raw audio clips on the player passed in: the
 * picture-show sound, then the animal-happy sound.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_phonics.R

object PreloadAudioAction : (QueuedMediaPlayer) -> Unit {
    override fun invoke(audioHelper: QueuedMediaPlayer) {
        audioHelper.enqueue(
            listOf(
                R.raw.phs_word_play_collect_picture_show,
                R.raw.phs_word_play_collect_animal_happy
            )
        )
    }
}
