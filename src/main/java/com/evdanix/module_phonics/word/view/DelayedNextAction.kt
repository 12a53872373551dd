/*
 * Callback that waits 500 ms, bound to the activity, then has the activity read the next word.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.utils.extensions.ObservableNone
import com.evdanix.module_library.utils.extensions.delayTask

class DelayedNextAction(private val activity: WordPlayFollowActivity,
                        private val index: Int,
                        private val listener: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        ObservableNone().delayTask(activity, 500) {
            // The same listener is passed on, so each step of the chain keeps the final callback.
            activity.readWordInTurn(index + 1, listener)
        }
    }

}
