package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.effect.audioEffect.LocalMediaPlayHelper
import com.evdanix.module_phonics.R

/**
 * Plays the picture-fly raw sound on whichever player it receives.
 */
object PictureFlySoundAction : (LocalMediaPlayHelper) -> Unit {
    override fun invoke(player: LocalMediaPlayHelper) {
        player.playRawResource(R.raw.phs_word_play_collect_picture_fly)
    }
}
