package com.evdanix.module_phonics.have_a_spell_level2.view

import android.animation.ValueAnimator
import com.evdanix.module_library.manager.playAudio
import com.evdanix.module_library.widget.SimpleLottieAnimationView

/**
 *
 * 功能描述：飞船完成动画过程的帧回调
 */
internal class CompleteFrameCheck(private val view: SimpleLottieAnimationView, private val activity: Level2PracticeActivity) : (ValueAnimator) -> Boolean {
    /**
     * Returns true once the ship reaches the frame where it flies back, and plays the fly-back
     * sound then; the caller stops asking once it is true.
     */
    override fun invoke(it: ValueAnimator): Boolean {
        var isEnd = false
        if (view.frame >= Level2PracticeActivity.PhaseFrame.FIRST_SHIP_BACK_STAR.frame) {
            isEnd = true
            //飞船起飞
            activity.getAvLifecycleManager().playAudio(activity.mediaPlayHelper, player = {
                playRawResource(activity.airShipFlyBackRes)
            })
        }
        return isEnd
    }
}
