/*
 * Fills the shared settlement dialog with the encouragement layout. Once the base has labelled and
 * wired its buttons, it starts the low-score background and a click tip together through the
 * inherited sound helper. Any button or onDestroy releases that helper.
 */
package com.evdanix.module_phonics.dialog.settlement_dialog

import android.app.Activity
import android.view.View
import com.evdanix.module_phonics.R

/**
 * The result of a game ended without a star: a few kind words.
 */
class EncouragementSettlementDialog(
    activity: Activity,
    whenClickNextBtn: () -> Unit,
    nextText: String,
    isReadBook: Boolean = false,
    playBackPictureBook: (() -> Unit)? = null,
    listenPictureBook: (() -> Unit)? = null,
    onClickBackBtn: (() -> Unit)? = null
) : BaseSettlementDialog(activity, whenClickNextBtn, nextText, isReadBook, playBackPictureBook, listenPictureBook, onClickBackBtn) {

    override fun getLayoutResource() = R.layout.phs_dialog_settlement_encourage

    override fun configView(view: View) {
        // The base setup runs first, so the next button is ready before the sounds start.
        super.configView(view)
        mStarKidSoundPoolHelper.playBgAndTipVoice(R.raw.phs_low_score_bg, R.raw.phs_click)
    }
}
