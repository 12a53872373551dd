/*
 * Serves as an animation callback that takes an Animator and hands the view it was built with to
 * the play activity's hit-end handling.
 */
package com.evdanix.module_phonics.picture_park.view

import android.animation.Animator
import com.evdanix.module_library.widget.SimpleLottieAnimationView

/**
 * 中文注解：怪兽撞桶动画的回调。
 */
internal class MonsterHitAnimationEnd(
    private val view: SimpleLottieAnimationView,
    private val activity: PictureParkPlayActivity,
    private val monsterView: SimpleLottieAnimationView
) : (Animator) -> Unit {

    /**
     * The Animator argument is not read; only the stored view reaches the activity.
     */
    override fun invoke(it: Animator) {
        activity.onMonsterHitEnd(view)
    }
}
