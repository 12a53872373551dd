/*
 * Animator end callback that resumes the play helper and stops the animal animation, then either
 * goes straight to the next page or swaps the main layout for a full-screen end Lottie. The
 * background bitmap is held in a Ref.ObjectRef and read only at call time, so a bitmap stored
 * after construction is still seen.
 */
package com.evdanix.module_phonics.word.view

import android.animation.Animator
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_phonics.R
import kotlin.jvm.internal.Ref

class ShowEndAnimationAction(private val activity: WordPlayCollectActivity,
                             private val background: Ref.ObjectRef<Bitmap>) : (Animator) -> Unit {

    override fun invoke(it: Animator): Unit = with(activity) {
        getPlayHelper().resume()
        findViewById<SimpleLottieAnimationView>(R.id.word_play_animal).stopAnimation()
        // Without the end animation or its background, go straight to the next page
        if (findViewById<SimpleLottieAnimationView>(R.id.word_play_end_lottie).composition == null || background.element == null) {
            toNextPage()
        } else {
            // The end Lottie takes the bitmap as its background, and hiding the main layout leaves
            // only the end animation on screen.
            findViewById<SimpleLottieAnimationView>(R.id.word_play_end_lottie).background = BitmapDrawable(resources, background.element)
            findViewById<ConstraintLayout>(R.id.word_play_layout).visibility = View.GONE
            findViewById<SimpleLottieAnimationView>(R.id.word_play_end_lottie).visibility = View.VISIBLE
            getAnimatorHelper().startLottieAnimation(findViewById<SimpleLottieAnimationView>(R.id.word_play_end_lottie))
            // toNextPage is passed as the playAudio callback, with back4AudioUrl as the audio
            // played.
            getAnimatorHelper().playAudio(getAudioHelper(), this::toNextPage) {
                playPath(dataBean.back4AudioUrl)
            }
        }
    }
}
