/*
 * A callback that receives a player and plays the letter audio URL from the activity's learn data
 * on it.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer

internal class LetterReadAction(private val letterStart: WordLetterStartListener) : (QueuedMediaPlayer) -> Unit {
    override fun invoke(audioPlayer: QueuedMediaPlayer) {
        audioPlayer.playPath(letterStart.enterTask.activity.getLearnData().letterAudioUrl)
    }
}
