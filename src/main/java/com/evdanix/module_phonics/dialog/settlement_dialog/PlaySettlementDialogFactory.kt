/*
 * Picks the play-result dialog from startNum: exactly 1 gives the star dialog, and any other
 * value, including 0 or a negative, gives the encouragement dialog.
 */
package com.evdanix.module_phonics.dialog.settlement_dialog

import android.app.Activity

class PlaySettlementDialogFactory {
    companion object {
        fun create(startNum: Int, activity: Activity, whenClickNextBtn: () -> Unit, nextText: String): BaseSettlementDialog {
            return when (startNum) {
                1 -> PlayStarSettlementDialog(activity, whenClickNextBtn, nextText)
                else -> EncouragementSettlementDialog(activity, whenClickNextBtn, nextText)
            }
        }
    }
}
