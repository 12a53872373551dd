/*
 * Plays the collect sequence for one word, reading views and state through the
 * PlayWordAndRunAction it holds. The word text is hidden and the word image flies onto the light;
 * then the light spins and fades while the image fades. After that, the word is read aloud and the
 * animal runs on to the next word or to the end. Each stage starts from the end callback of the
 * AnimatorSet before it.
 */
package com.evdanix.module_phonics.word.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.evdanix.module_library.utils.extensions.doOnEnd
import com.evdanix.module_phonics.R

class WordFadeRunnable(private val outer: PlayWordAndRunAction) : Runnable {
    override fun run() {
        outer.word.alpha = 0f
        // Move the word image onto the centre of the light
        val runAnimator = ObjectAnimator.ofFloat(outer.wordImage, "translationX", 0f,
                outer.activity.findViewById<AppCompatImageView>(R.id.word_play_light).left
                        + (outer.activity.findViewById<AppCompatImageView>(R.id.word_play_light).width
                        - outer.wordImage.width) / 2f
                        - outer.wordImage.left)
        // This animator drives translationY, with the target worked out like the X one: light.top
        // + (light.height − image.height) / 2 − image.top centres the image on the light. For
        // example, light top 100, height 200, image height 80 and top 300 give 100 + 60 − 300 =
        // −140.
        val fadeAnimator = ObjectAnimator.ofFloat(outer.wordImage, "translationY", 0f,
                outer.activity.findViewById<AppCompatImageView>(R.id.word_play_light).top
                        + (outer.activity.findViewById<AppCompatImageView>(R.id.word_play_light).height
                        - outer.wordImage.height) / 2f
                        - outer.wordImage.top)

        AnimatorSet().apply {
            playTogether(runAnimator, fadeAnimator)
            // Both moves share 800 ms and the same interpolator, so the image travels in a
            // straight line.
            duration = 800L

            doOnEnd {
                // Alpha is reset because an earlier pass of lightHideAnimator leaves the light at
                // 0.
                outer.activity.findViewById<AppCompatImageView>(R.id.word_play_light).alpha = 1f
                outer.activity.findViewById<AppCompatImageView>(R.id.word_play_light).visibility = View.VISIBLE
                this@WordFadeRunnable.outer.activity.getAudioHelper().playRawResource(R.raw.phs_word_play_collect_light)
                val lightAnimator = ObjectAnimator.ofFloat(outer.activity.findViewById<AppCompatImageView>(R.id.word_play_light), "rotation", 0f, 360f)
                val lightHideAnimator = ObjectAnimator.ofFloat(outer.activity.findViewById<AppCompatImageView>(R.id.word_play_light), "alpha",
                        1f,
                        0f)
                val wordHideAnimator = ObjectAnimator.ofFloat(outer.wordImage, "alpha",
                        1f,
                        0f)
                lightAnimator.duration = 2000L
                lightHideAnimator.duration = 1200L
                wordHideAnimator.duration = 1000L

                AnimatorSet().apply {
                    // Each before() is relative to the spin, so both fades start together once it
                    // ends: 2000 ms spin, then 1200 ms light fade alongside 1000 ms word fade,
                    // 3200 ms in all.
                    play(lightAnimator).before(lightHideAnimator).before(wordHideAnimator)

                    doOnEnd {
                        // Clearing the translation puts the image back at its layout position for
                        // the next word.
                        outer.wordImage.translationX = 0f
                        outer.wordImage.translationY = 0f
                        outer.activity.readCurrentWord {
                            this@WordFadeRunnable.outer.activity.playAnimalRun()
                            this@WordFadeRunnable.outer.activity.apply {
                                // The index advances only after the word is read, so the collected
                                // word is the one spoken. With 3 words, index 2 becomes 3, and
                                // animalArrived runs.
                                currentIndex++
                                if (currentIndex < wordList.size) {
                                    animalRunAndShowNext2()
                                } else {
                                    animalArrived()
                                }
                            }
                        }
                    }

                    outer.activity.getAnimatorHelper().startAnimation(this)
                }
            }
            // Starts the fly-in; the spin-and-fade set is started only from its end callback.
            outer.activity.getAnimatorHelper().startAnimation(this)
        }
    }
}
