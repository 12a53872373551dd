package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_library.effect.audioEffect.LocalMediaPlayHelper

private class RecordVoiceApplier(private val controller: ReadRecordController) : (LocalMediaPlayHelper) -> Unit {
    override fun invoke(helper: LocalMediaPlayHelper) {
        helper.playPath(controller.activity.currentSentence.recordVoice)
    }
}
