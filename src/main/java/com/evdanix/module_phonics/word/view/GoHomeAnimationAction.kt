/*
 * Plays the closing go-home sequence. It stops the looping prompt, queues the thanks audio and
 * hides the panel to show the door. Then the parents and three children slide right together for
 * three seconds. GoHomeAnimatorListener tells the activity when the set ends.
 * GoHomeUpdateListener, attached only to the parents' animator, swaps the door image near the end
 * of that slide.
 */
package com.evdanix.module_phonics.word.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_library.widget.background_imageview.BackgroundImageView
import com.evdanix.module_library.manager.playAudio
import com.evdanix.module_phonics.R

class GoHomeAnimationAction(val activity: WordPlayFollowActivity) : () -> Unit {
    override fun invoke() {
        // Stop the looping prompt first so it does not play over the thanks clip queued next.
        activity.getLoopPlayPrompt().stop()
        activity.getAvLifecycleManager().playAudio(
            activity.wordPlayer,
            action = PlayThanksAudioAction(this)
        )
        // Clear the panel's horizontal shift before hiding it, then show the door in the panel's
        // place.
        val bg = activity.findViewById<BackgroundImageView>(R.id.word_play_panel_bg)
        bg.translationX = 0f
        activity.findViewById<BackgroundImageView>(R.id.word_play_panel_bg).visibility = View.GONE
        activity.findViewById<AppCompatImageView>(R.id.word_play_bg_door).visibility = View.VISIBLE
        val animatorSet = AnimatorSet()
        // The offset places child3's drawn right edge on the door's right edge. For example, with
        // door right 900, child3 right 600 and translationX 50, the offset is 250, so the end
        // value 50 + 250 = 300 puts child3's right edge at 900.
        val offset = activity.findViewById<AppCompatImageView>(R.id.word_play_bg_door).right - activity.findViewById<SimpleLottieAnimationView>(R.id.word_play_child3).right -
                activity.findViewById<SimpleLottieAnimationView>(R.id.word_play_child3).translationX
        // All four animators share this same end value, computed from child3's position.
        val kid11Animator = ObjectAnimator.ofFloat(
            activity.findViewById<SimpleLottieAnimationView>(R.id.word_play_parents), "translationX",
            activity.findViewById<SimpleLottieAnimationView>(R.id.word_play_child1).translationX,
            activity.findViewById<SimpleLottieAnimationView>(R.id.word_play_child3).translationX + offset
        )
        val kid1Animator = ObjectAnimator.ofFloat(
            activity.findViewById<SimpleLottieAnimationView>(R.id.word_play_child1), "translationX",
            activity.findViewById<SimpleLottieAnimationView>(R.id.word_play_child1).translationX,
            activity.findViewById<SimpleLottieAnimationView>(R.id.word_play_child3).translationX + offset
        )
        val kid2Animator = ObjectAnimator.ofFloat(
            activity.findViewById<SimpleLottieAnimationView>(R.id.word_play_child2), "translationX",
            activity.findViewById<SimpleLottieAnimationView>(R.id.word_play_child1).translationX,
            activity.findViewById<SimpleLottieAnimationView>(R.id.word_play_child3).translationX + offset
        )
        val kid3Animator = ObjectAnimator.ofFloat(
            activity.findViewById<SimpleLottieAnimationView>(R.id.word_play_child3), "translationX",
            activity.findViewById<SimpleLottieAnimationView>(R.id.word_play_child1).translationX,
            activity.findViewById<SimpleLottieAnimationView>(R.id.word_play_child3).translationX + offset
        )
        // Playing all four together gives them one timing and a single end callback from the set.
        animatorSet.playTogether(kid1Animator, kid2Animator, kid3Animator, kid11Animator)
        animatorSet.addListener(GoHomeAnimatorListener(this))
        // Only the parents' animator carries the door-image listener.
        kid11Animator.addUpdateListener(GoHomeUpdateListener(this, kid11Animator))
        // The set runs for 3000 ms with deceleration, so the figures slow down as they near the
        // door.
        animatorSet.duration = 3000
        animatorSet.interpolator = DecelerateInterpolator()
        activity.getAvLifecycleManager().startAnimation(animatorSet)
    }
}
