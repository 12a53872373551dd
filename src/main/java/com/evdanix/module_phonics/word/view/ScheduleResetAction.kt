/*
 * Works like the replay scheduling, but hands ResetPlaybackAction to playShowOrDismissStatic
 * instead.
 */
package com.evdanix.module_phonics.word.view

class ScheduleResetAction(private val activity: WordPlayCollectActivity) : () -> Unit {
    override fun invoke() {
        activity.playShowOrDismissStatic(ResetPlaybackAction(activity))
    }
}
