/*
 * Plays the audio of the word one position after the current index, finding the activity through
 * its chain of owners.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer

internal class NextWordAudioSound(private val owner: PlayNextWordAction) : (QueuedMediaPlayer) -> Unit {
    override fun invoke(player: QueuedMediaPlayer) {
        // The index and data are read when the sound plays, not when it is built, so at index 4 it
        // plays entry 5.
        getLearnData(owner.owner.owner.owner.activity).naturalSpellWordCommonDtos[
                getCurrentIndex(owner.owner.owner.owner.activity) + 1
        ].run {
            player.playPath(wordAudioUrl)
        }
    }
}
