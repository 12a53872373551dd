/*
 * Does the same go-home finish as FinishGoHomeAction, but runs it inside the block given to the
 * activity's animateWithCallback.
 */
package com.evdanix.module_phonics.word.view

class FinishGoHomeDelegate(val host: ResetPanelAction) : () -> Unit {
    override fun invoke() {
        host.activity.animateWithCallback {
            host.activity.isGoHome = true
            host.activity.finishGoHome()
        }
    }
}
