/*
 * Each call builds a new SpeechAutoStopHelper set to Slower speech mode. Its stop callback is a
 * PostCommitAction bound to this provider's activity.
 */
package com.evdanix.module_maincourse.correct_sound.view

import com.evdanix.module_library.utils.audio2.SpeechAutoStopHelper
import com.evdanix.module_library.utils.audio2.SpeechMode

class SpeechHelperProvider(private val activity: CorrectSoundDetailActivity): () -> SpeechAutoStopHelper {

    override fun invoke(): SpeechAutoStopHelper {
        return SpeechAutoStopHelper().apply {
            speechMode = SpeechMode.Slower
            stopCallback = CorrectSoundDetailActivity.PostCommitAction(activity)
        }
    }
}
