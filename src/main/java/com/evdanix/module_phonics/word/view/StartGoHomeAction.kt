/*
 * Starts the finish flow by passing FinishGoHomeAction to the activity's animateWithCallback.
 */
package com.evdanix.module_phonics.word.view

class StartGoHomeAction(val activity: WordPlayFollowActivity) : () -> Unit {
    override fun invoke() {
        activity.animateWithCallback(FinishGoHomeAction(this))
    }
}
