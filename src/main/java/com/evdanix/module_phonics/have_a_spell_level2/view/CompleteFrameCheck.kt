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
     * Returns true once the ship reaches FlyBackFrame. Every call at or past that frame requests
     * the fly-back sound, because nothing here records that it already played.
     */
    override fun invoke(it: ValueAnimator): Boolean {
        var isEnd = false
        if (view.frame >= Level2PracticeActivity.PhaseFrame.FlyBackFrame.frame) {
            isEnd = true
            //飞船起飞
            activity.getManagerFrom().playAudio(activity.getMediaHelperFrom(), player = {
                playRawResource(activity.getAirShipFlyBackResFrom())
            })
        }
        return isEnd
    }
}
