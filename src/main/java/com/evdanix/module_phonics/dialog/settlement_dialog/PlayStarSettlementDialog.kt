/*
 * Shows the one-star play result by starting background sound and a spoken tip through the shared
 * sound helper, then running two Lottie animations. Each animation plays its intro once and then
 * repeats only a tail segment. The tony view does this by resetting progress when its animator
 * ends, and the star view does it by checking progress on every frame.
 */
package com.evdanix.module_phonics.dialog.settlement_dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_phonics.R

class PlayStarSettlementDialog(
    activity: Activity,
    whenClickNextBtn: () -> Unit,
    nextText: String
) : BaseSettlementDialog(activity, whenClickNextBtn, nextText) {
    /**
     * Progress fraction that tony jumps back to after each end, so the stretch from 0.44 to the
     * end repeats.
     */
    private val tonyLoopProgress = 0.44f

    override fun getLayoutResource() = R.layout.phs_dialog_settlement_one_star_layout
    private val bgRes = R.raw.phs_settlement_play_star_bg
    private val tipVoiceRes = R.raw.phs_settlement_congratulation_get_star
    override fun configView(view: View) {
        super.configView(view)
        mStarKidSoundPoolHelper.playBgAndTipVoice(bgRes, tipVoiceRes)

        val tony = view.findViewById<LottieAnimationView>(R.id.tony)
        tony.playAnimation()
        // Once the intro has finished, restart from the loop point
        tony.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                tony.progress = tonyLoopProgress
                tony.resumeAnimation()
            }
        })

        findViewById<SimpleLottieAnimationView>(R.id.phs_star_lottie_view).playAnimation()
        // Keep replaying the tail section of the star animation
        findViewById<SimpleLottieAnimationView>(R.id.phs_star_lottie_view).addAnimatorUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                // This runs on every frame. Once progress reaches 0.92 it is set back to 0.53, so
                // only that stretch keeps playing and the end is never reached.
                if (findViewById<SimpleLottieAnimationView>(R.id.phs_star_lottie_view).progress >= 0.92) {
                    findViewById<SimpleLottieAnimationView>(R.id.phs_star_lottie_view).progress = 0.53f
                    findViewById<SimpleLottieAnimationView>(R.id.phs_star_lottie_view).resumeAnimation()
                }
            }
        })
    }
}
