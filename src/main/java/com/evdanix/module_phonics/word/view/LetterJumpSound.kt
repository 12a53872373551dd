/*
 * A player action that plays the raw jump sound resource on whichever QueuedMediaPlayer it is
 * applied to.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_phonics.R

internal val LetterJumpSound: QueuedMediaPlayer.() -> Unit = {
    playRawResource(R.raw.phs_word_learn_jump)
}
