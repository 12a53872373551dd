/*
 * Waits 800 ms, then plays the card-rotation sound and starts the letter card's rotation animation
 * through the activity's loopManager. collectCardTask is called from the rotation animation's
 * completion callback. The delay is scheduled through delayTask with the activity, and the sound
 * and the animation are started back to back.
 */
package com.evdanix.module_phonics.have_a_spell_level2.view

import com.evdanix.module_library.manager.AVLifecycleManager
import com.evdanix.module_library.utils.extensions.ObservableNone
import com.evdanix.module_library.utils.extensions.delayTask
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.custom_view.WordCardView

class DelayedCollectCard(private val activity: Level2HaveSpellActivity,private val collectCardTask :()->Unit): () -> Unit {
    override fun invoke() {
        ObservableNone().delayTask(activity, 800) {
            activity.loopManager.playAudio(activity.audioPlayerHelper) { playRawResource(R.raw.phs_picture_park_practice_card_rotation) }
            // 卡片旋转动画
            activity.loopManager.startAnimation(activity.findViewById<WordCardView>(R.id.letter_card).getCardRotationAnimation {
                collectCardTask()
            })
        }
    }

}
