package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.effect.audioEffect.LocalMediaPlayHelper

/**
 * Plays the letter audio on whichever player the caller passes in.
 */
internal class LetterReadAction(private val letterStart: WordLetterStartListener) : (LocalMediaPlayHelper) -> Unit {
    override fun invoke(audioPlayer: LocalMediaPlayHelper) {
        audioPlayer.playPath(letterStart.enterTask.activity.getLearnData().letterAudioUrl)
    }
}
