/*
 * When invoked with no arguments, this callback plays the learn data's letter audio URL on the
 * word player through the animator manager.
 */
package com.evdanix.module_phonics.word.view

internal class LetterAudioDelayAction(private val letterStart: WordLetterStartListener) : () -> Unit {
    override fun invoke() {
        letterStart.enterTask.activity.getAnimatorManager().playAudio(
            audioPlayer = letterStart.enterTask.activity.getWordPlayer()
        ) { playPath(letterStart.enterTask.activity.getLearnData().letterAudioUrl) }
    }

}
