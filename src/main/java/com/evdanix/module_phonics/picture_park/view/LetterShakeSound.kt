/*
 * Plays the bundled letter-shake raw resource on the player it receives and keeps no state.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_phonics.R

// 播放字母震动的效果
internal object LetterShakeSound : (QueuedMediaPlayer) -> Unit {
    override fun invoke(player: QueuedMediaPlayer) {
        player.playRawResource(R.raw.phs_pic_park_learn_letter_shake)
    }
}
