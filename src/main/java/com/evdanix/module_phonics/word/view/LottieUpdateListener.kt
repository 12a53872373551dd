/*
 * Steps the word-picture state on each Lottie animation frame by comparing the animated fraction
 * with the activity's current state, acting once and then moving the state from Scaled to Broken
 * to End.
 */
package com.evdanix.module_phonics.word.view

import android.animation.ValueAnimator
import com.evdanix.module_library.widget.SimpleLottieAnimationView

class LottieUpdateListener(private val animationView: SimpleLottieAnimationView,
                           private val activity: WordPlayFollowActivity) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.animatedFraction

        // The InitState branch only pauses the animation once it passes 15% and leaves the state
        // unchanged.
        if (fraction > 0.15f && activity.wordPicState == WordPlayFollowActivity.WordPictureState.InitState) {
            activity.avLifecycleManager.pauseLottieAnimation(animationView)
        } else if (fraction > 0.8f && activity.wordPicState == WordPlayFollowActivity.WordPictureState.ScaledState) {
            // Each branch needs its own state, so at fraction 0.9 in ScaledState only this branch
            // runs, and BrokenState lets the last branch fire once past 0.95.
            activity.animalBackAndForward(animationView)
            activity.wordPicState = WordPlayFollowActivity.WordPictureState.BrokenState
        } else if (fraction > 0.95f && activity.wordPicState == WordPlayFollowActivity.WordPictureState.BrokenState) {
            activity.playAnimalUpAnimation(activity.animalViews[activity.curWord])
            activity.wordPicState = WordPlayFollowActivity.WordPictureState.EndState
        }
    }
}
