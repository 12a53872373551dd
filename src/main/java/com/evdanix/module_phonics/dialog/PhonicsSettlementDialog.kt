/*
 * Shows the settlement encourage layout as a dialog; configView is empty, so the layout stays as
 * inflated.
 */
package com.evdanix.module_phonics.dialog

import android.content.Context
import android.view.View
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_phonics.R

class PhonicsSettlementDialog(context: Context): BaseDialogView(context) {
    override fun getLayoutResource(): Int  = R.layout.phs_dialog_settlement_encourage
    override fun configView(view: View) {
    }
}
