package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer

/**
 * Reads the word of the card shown from the collection.
 */
class PlayAdultVoiceAction(private val endAction: ShowCardAnimationEndAction) : (QueuedMediaPlayer) -> Unit {
    override fun invoke(player: QueuedMediaPlayer) {
        player.playPath(endAction.animation.data.adultVoice)
    }
}
