/*
 * Handles the result of a record-permission request, delivered as an RxJava Consumer. When
 * permission is granted, it builds a new record dialog on the activity, connects the dialog's
 * actions to activity methods, pauses the prompt media and shows the dialog. When permission is
 * denied, it does nothing.
 */
package com.evdanix.module_maincourse.correct_sound.view

import com.evdanix.module_maincourse.correct_sound.widget.CorrectSoundRecordAudioDialog
import io.reactivex.functions.Consumer

class RecordPermissionHandler(private val activity: CorrectSoundDetailActivity): Consumer<Boolean> {

    override fun accept(t: Boolean) {
        onRecordPermission(t)
    }

    fun onRecordPermission(granted: Boolean) {
        if (granted) {
            activity.audioDialog = CorrectSoundRecordAudioDialog(activity)
            activity.audioDialog?.setActions(startRecord = { activity.startRecordAudio() },
                    stopRecord = { activity.stopRecordAudio() },
                    onDialogDismiss = {
                        if (activity.isRecordingAudio) {
                            activity.stopRecordAudio()
                        } else {
                            activity.releaseAudioResourceAndTemp()
                        }
                        activity.upLoadDataToServer(activity.isExperienceCourse)
                    })
            activity.pausePromptMedia()
            activity.audioDialog?.show()
        }
    }
}
