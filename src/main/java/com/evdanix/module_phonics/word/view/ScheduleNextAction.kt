/*
 * A callback that waits 500 ms through delayTask, bound to the activity. It then advances word
 * playback past the stored index with the same listener.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.utils.extensions.ObservableNone
import com.evdanix.module_library.utils.extensions.delayTask

class ScheduleNextAction(
    private val activity: WordPlayCollectActivity,
    private val index: Int,
    private val listener: () -> Unit
) : () -> Unit {
    override fun invoke() {
        ObservableNone().delayTask(activity, 500L, AdvanceToIndexAction(activity, index, listener))
    }
}
