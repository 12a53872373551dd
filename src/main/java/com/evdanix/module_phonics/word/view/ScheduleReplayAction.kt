/*
 * Runs the activity's show-or-dismiss step and passes ReplayAction as the callback that follows
 * it.
 */
package com.evdanix.module_phonics.word.view

class ScheduleReplayAction(private val activity: WordPlayCollectActivity) : () -> Unit {
    override fun invoke() {
        activity.playShowOrDismissStatic(ReplayAction(activity))
    }

}
