/*
 * Lights the first starNum of the three stars on the score layout after the base dialog wires its
 * buttons. It then plays the high-score background together with the star-light tip; the base
 * releases both sounds when a button is pressed or on onDestroy.
 */
package com.evdanix.module_phonics.dialog.settlement_dialog

import android.app.Activity
import android.view.View
import com.evdanix.module_phonics.R

/**
 * The result of a scored game: starNum of the three stars are lit.
 */
class ScoreStarSettlementDialog(
    activity: Activity,
    whenClickNextBtn: () -> Unit,
    private val starNum: Int,
    isReadBook: Boolean = false,
    playBackPictureBook: (() -> Unit)? = null,
    listenPictureBook: (() -> Unit)? = null,
    onClickBackBtn: (() -> Unit)? = null,
    nextText: String
) : BaseSettlementDialog(activity, whenClickNextBtn, nextText, isReadBook, playBackPictureBook, listenPictureBook, onClickBackBtn) {

    override fun getLayoutResource() = R.layout.phs_dialog_settlement_score_star_layout

    override fun configView(view: View) {
        super.configView(view)
        listOf(R.id.phs_settlement_star_1, R.id.phs_settlement_star_2, R.id.phs_settlement_star_3)
                .forEachIndexed { index, id ->
                    view.findViewById<View>(id).run {
                        // A star is lit when its index (0 to 2) is below starNum. For example,
                        // starNum 2 lights stars 1 and 2, 0 or less lights none, and 3 or more
                        // lights all three.
                        isSelected = index < starNum
                        alpha = if (isSelected) 1f else 0.3f
                    }
                }
        mStarKidSoundPoolHelper.playBgAndTipVoice(R.raw.phs_high_score_bg, R.raw.phs_settlement_score_full_mark_star_light)
    }
}
