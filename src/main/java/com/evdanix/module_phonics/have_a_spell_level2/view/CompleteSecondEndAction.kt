package com.evdanix.module_phonics.have_a_spell_level2.view

import android.animation.Animator

/**
 *
 * 功能描述：第二次播放完飞船标识动画的逻辑
 */
internal class CompleteSecondEndAction(private val activity: Level2PracticeActivity) : (Animator) -> Unit {
    override fun invoke(it: Animator) {
        //提交学习记录
        val timeMillis = 0
        activity.submitStudyInfo(
            activity.letterSoundBean.unitId,
            timeMillis,
            activity.countStar(activity.letterSoundBean.maxStar), "", 0
        ) { score ->
            activity.getLoopPlayPrompt().release()
            // Both players are released before the score dialog. Closing the dialog opens
            // Level2HaveSpellActivity for the same ball and level.
            activity.mediaPlayHelper.release()
            //弹窗
            activity.showPlayScoreSettlementDialog(score, {
                Level2HaveSpellActivity.start(activity, activity.getFrom(), activity.getLevel())
            })
        }

    }
}
