/*
 * Plays the current sentence's recordVoice path, which the speech evaluation result stores,
 * through the queued media player passed in.
 */
package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_library.support.media.QueuedMediaPlayer

internal class RecordVoiceApplier(private val controller: ReadRecordController) : (QueuedMediaPlayer) -> Unit {
    override fun invoke(helper: QueuedMediaPlayer) {
        helper.playPath(controller.activity.currentSentence.recordVoice)
    }
}
