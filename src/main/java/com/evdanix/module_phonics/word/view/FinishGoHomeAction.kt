/*
 * Marks the activity as going home, then calls its finishGoHome.
 */
package com.evdanix.module_phonics.word.view

class FinishGoHomeAction(val host: StartGoHomeAction) : () -> Unit {
    override fun invoke() {
        host.activity.isGoHome = true
        host.activity.finishGoHome()
    }
}
