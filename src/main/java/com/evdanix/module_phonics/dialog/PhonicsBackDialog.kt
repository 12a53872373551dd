/*
 * Shows the back-press layout and closes itself on either button before running that button's
 * callback. Cancel is turned off, so the two buttons are the way out.
 */
package com.evdanix.module_phonics.dialog

import android.content.Context
import android.view.View
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_phonics.R

/**
 * Asked when back is pressed during a game: onConfirmExit leaves, onContinue goes on playing.
 */
class PhonicsBackDialog(
    context: Context,
    private val onConfirmExit: () -> Unit,
    private val onContinue: () -> Unit
) : BaseDialogView(context) {

    override fun getLayoutResource(): Int = R.layout.phs_dialog_back

    override fun configView(view: View) {
        setCancelable(false)
        setOnClickListener(this, R.id.phs_back_exit, R.id.phs_back_continue)
    }

    override fun onClick(v: View) {
        // Dismissal comes before the switch, so the dialog is already closed when either callback
        // runs.
        dismiss()
        when (v.id) {
            R.id.phs_back_exit -> onConfirmExit()
            R.id.phs_back_continue -> onContinue()
        }
    }
}
