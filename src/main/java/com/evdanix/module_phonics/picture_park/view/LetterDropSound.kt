/*
 * Plays the bundled letter-drop raw resource through whichever player it is given.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_phonics.R

// 播放字母掉下来的效果
internal object LetterDropSound : (QueuedMediaPlayer) -> Unit {
    override fun invoke(player: QueuedMediaPlayer) {
        player.playRawResource(R.raw.phs_pic_park_learn_letter_drop)
    }
}
