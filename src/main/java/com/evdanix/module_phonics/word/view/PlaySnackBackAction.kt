/*
 * Plays the bundled phs_word_play_snack_back raw clip on whichever QueuedMediaPlayer it is given.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_phonics.R

object PlaySnackBackAction : (QueuedMediaPlayer) -> Unit {
    override fun invoke(helper: QueuedMediaPlayer) {
        helper.playRawResource(R.raw.phs_word_play_snack_back)
    }
}
