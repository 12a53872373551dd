/*
 * Plays the audio of the word two positions after the current index.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer

internal class ThirdWordAudioSound(private val owner: PlayThirdWordAction) : (QueuedMediaPlayer) -> Unit {
    override fun invoke(player: QueuedMediaPlayer) {
        // The word is looked up when the sound plays; at index 3 it uses entry 5.
        getLearnData(owner.owner.owner.owner.owner.owner.activity).naturalSpellWordCommonDtos[getCurrentIndex(owner.owner.owner.owner.owner.owner.activity) + 2].run {
            player.playPath(wordAudioUrl)
        }
    }
}
