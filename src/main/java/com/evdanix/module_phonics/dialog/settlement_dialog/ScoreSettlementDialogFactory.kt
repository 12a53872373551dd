/*
 * Picks the score-result dialog from startNum: 1, 2 or 3 go to the star dialog with startNum
 * passed along, and any other value, such as 0, goes to the encouragement dialog.
 */
package com.evdanix.module_phonics.dialog.settlement_dialog

import android.app.Activity

class ScoreSettlementDialogFactory {
    companion object {
        fun create(startNum: Int,
                   activity: Activity,
                   whenClickNextBtn: () -> Unit,
                   isReadBook: Boolean = false,
                   playBackPictureBook: (() -> Unit)? = null,
                   listenPictureBook: (() -> Unit)? = null,
                   onClickBackBtn: (() -> Unit)? = null,
                   btnText: String): BaseSettlementDialog {
            return when (startNum) {
                // The two constructors take the same values in different orders: the star dialog
                // takes btnText last, and the encouragement dialog takes it third.
                1, 2, 3 -> ScoreStarSettlementDialog(activity, whenClickNextBtn, startNum, isReadBook, playBackPictureBook, listenPictureBook, onClickBackBtn, btnText)
                else -> EncouragementSettlementDialog(activity, whenClickNextBtn, btnText, isReadBook, playBackPictureBook, listenPictureBook, onClickBackBtn)
            }
        }
    }
}
