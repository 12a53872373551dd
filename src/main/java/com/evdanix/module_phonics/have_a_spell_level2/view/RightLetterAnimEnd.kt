/*
 * Runs when a correct letter's animation ends: it hides the letter, lets the root layout take taps
 * again, moves the ship's Lottie view to the lamp frame for the current correct count, and plays
 * the lamp sound. The first-round or second-round frame set is chosen by whether the completion
 * count is zero. When the fourth correct letter lands, the looping audio player is stopped and the
 * remaining wrong letters are dismissed.
 */
package com.evdanix.module_phonics.have_a_spell_level2.view

import android.animation.Animator
import android.view.View
import com.evdanix.module_library.manager.playAudio
import com.evdanix.module_library.widget.StarKidsConstraintLayout
import com.evdanix.module_phonics.R

/**
 *
 * 功能描述：正确字母动画结束的操作
 */
internal class RightLetterAnimEnd(private val activity: Level2PracticeActivity, private val letterView: View) : (Animator) -> Unit {

    override fun invoke(it: Animator) {
        letterView.visibility = View.INVISIBLE
        //可以点击了
        activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable = true
        //飞船开灯
        activity.getShipLottieViewFrom().frame = if (activity.getCompleteTimesFrom() != 0) {
            // Counts 1 to 3 pick their own lamp, and 4 or any other count picks the fourth; for
            // example, count 2 after a completed round shows SecondLampTwo.
            when (activity.getClickedRightNumFrom()) {
                1 -> Level2PracticeActivity.PhaseFrame.SecondLampOne.frame
                2 -> Level2PracticeActivity.PhaseFrame.SecondLampTwo.frame
                3 -> Level2PracticeActivity.PhaseFrame.SecondLampThree.frame
                else -> Level2PracticeActivity.PhaseFrame.SecondLampFour.frame
            }
        } else {
            when (activity.getClickedRightNumFrom()) {
                1 -> Level2PracticeActivity.PhaseFrame.FirstLampOne.frame
                2 -> Level2PracticeActivity.PhaseFrame.FirstLampTwo.frame
                3 -> Level2PracticeActivity.PhaseFrame.FirstLampThree.frame
                else -> Level2PracticeActivity.PhaseFrame.FirstLampFour.frame
            }
        }
        // The first lambda resets the helper and restarts the audio player only while fewer than
        // four letters are correct.
        activity.getManagerFrom().playAudio(activity.getMediaHelperFrom(), {
            activity.getMediaHelperFrom().reset()
            //全部游戏结束的最后一个字母不播放音频
            if (activity.getClickedRightNumFrom() < 4) {
                activity.getAudioPlayerFrom().start()
            }
        }, player = {
            playRawResource(activity.getLampLightUpResFrom())
        })
        //全部完成
        if (activity.getClickedRightNumFrom() == 4) {
            activity.getAudioPlayerFrom().stop()
            activity.disMissAllErrorLetterFrom()
        }
    }
}
