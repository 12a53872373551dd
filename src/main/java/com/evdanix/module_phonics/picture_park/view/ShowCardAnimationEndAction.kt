/*
 * Runs after the show animation ends: it centres the card's pivot, then starts the adult voice and
 * the card rotation together, and the rotation's end calls ShowCardWordCardClickAction.
 */
package com.evdanix.module_phonics.picture_park.view

import android.animation.Animator
import com.evdanix.module_library.manager.playAudio

class ShowCardAnimationEndAction(val animation: ShowCardAnimation):Function1<Animator,Unit>{

    override fun invoke(animator: Animator) {
        //设置最大图像的旋转基点
        animation.cardView.pivotX = (animation.cardView.width / 2).toFloat()
        // A centre pivot is needed because ShowCardAnimation left it at the top-left corner.
        animation.cardView.pivotY = (animation.cardView.height / 2).toFloat()
        animation.activity.getAvLifecycleManager().playAudio(
            animation.activity.audioPlayer,
            play = PlayAdultVoiceAction(this)
        )
        //大图进行旋转动画，并在动画完成后将卡牌放回原处
        animation.activity.getAvLifecycleManager().startAnimation(
            animation.cardView.getCardRotationAnimation(
                animationEnd = ShowCardWordCardClickAction(this)
            )
        )
    }
}
