package com.evdanix.module_phonics.have_a_spell_level2.view

import android.animation.Animator
import android.view.View
import com.evdanix.module_library.widget.SimpleLottieAnimationView

/**
 *
 * 功能描述：第一次播放完飞船标识动画的逻辑
 */
internal class CompleteFirstEndAction(private val view: SimpleLottieAnimationView, private val activity: Level2PracticeActivity) : (Animator) -> Unit {
    /**
     * Resets the letters and the correct count to 0 so the lamps restart from one. It caps the
     * ship at the end of its way back before the next round starts.
     */
    override fun invoke(it: Animator) {
        //重置动画
        activity.shipFloatingAnimator?.resume()
        activity.letterViews.forEach {
            it.alpha = 1f
            it.translationX = 0f
            it.translationY = 0f
            it.visibility = View.VISIBLE
            it.scaleX = 1f
            activity.scaleWord(it)
        }
        //还原点击次数
        activity.clickedRightNum = 0
        //设置锁定帧
        view.setMaxFrame(Level2PracticeActivity.PhaseFrame.FIRST_SHIP_BACK_END.frame)
        //游戏开始
        activity.startGame()
    }
}
