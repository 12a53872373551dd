/*
 * Runs the entry sequence for the current letter on the word-learning screen. It first reveals the
 * word halves, the blank line and the letter. It then builds three phases, each pairing a path
 * from activity.getBezierAnim with a scaleY animator on the letter. The phases are chained into
 * activity.wordChangeAnim so they play first, second and third, with audio listeners on the first
 * two phases and WordEnterEndListener on the whole set. Sizes and positions are read when run
 * executes, so the views must already be laid out, since they read as zero before layout.
 */
package com.evdanix.module_phonics.word.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.evdanix.module_library.widget.TypefaceTextView
import com.evdanix.module_phonics.R

/**
 * The activity is exposed so the listeners this task creates can reach its players, learnData and
 * lifecycle manager.
 */
class WordEnterTask(val activity: WordLearnActivity) : Runnable {
    override fun run() {
        val wordEnd = activity.findViewById<TypefaceTextView>(R.id.word_end)
        val wordFront = activity.findViewById<TypefaceTextView>(R.id.word_front)
        val wordReadBlankLine = activity.findViewById<View>(R.id.word_read_blank_line)
        val wordReadLetter = activity.findViewById<AppCompatImageView>(R.id.word_read_letter)
        val wordReadPosition1 = activity.findViewById<View>(R.id.word_read_position1)
        val wordReadPosition2 = activity.findViewById<View>(R.id.word_read_position2)

        wordEnd.apply {
            // The end half starts shifted left and the front half shifted right by the blank
            // line's height. With a height of 40 px they sit at -40 and +40.
            translationX = -wordReadBlankLine.height.toFloat()
            visibility = View.VISIBLE
        }

        wordFront.apply {
            translationX = wordReadBlankLine.height.toFloat()
            visibility = View.VISIBLE
        }

        wordReadBlankLine
                .apply { visibility = View.VISIBLE }

        //重置当前字母
        wordReadLetter.apply {
            //字母缩放
            scaleX = 1f
            scaleY = 1f
            //不可点击
            isEnabled = false
            visibility = View.VISIBLE
        }

        // A new set replaces any earlier one before the lock check below, so the activity always
        // holds the set built by this run.
        activity.wordChangeAnim = AnimatorSet()

        // 修改字母大小
        val wordScaleY1 = ObjectAnimator.ofFloat(
                wordReadLetter,
                "scaleY",
                1f, 0.85f
        )

        //走曲线

        val scaleBig = activity.getBezierAnim(
                -wordReadLetter.width.toFloat(),
                wordReadPosition1.top.toFloat() - wordReadLetter.height * 2f,
                wordReadPosition1.left.toFloat(),
                wordReadPosition1.top.toFloat(),
                wordReadPosition1.left.toFloat(),
                wordReadPosition1.top.toFloat() - wordReadLetter.height * 2.5f
        )
                .apply {
                    // The path starts one letter-width left of the origin and lands on position1's
                    // left/top.
                    this.duration = 800
                }

        // 由左侧滑入
        val firstSet = scaleBig
                .apply {
                    // The path and the squash both last 800 ms, so the letter finishes the first
                    // phase at scaleY 0.85, the value the second phase starts from.
                    wordScaleY1.duration = 800
                }.let {
                    AnimatorSet()
                            .apply {

                                //移动与缩放同时进行
                                play(scaleBig)
                                        .with(
                                                wordScaleY1
                                        )

                            }
                }.also {
                    //监听动画变化
                    it.addListener(WordLetterStartListener(this))
                }

        //第二段动画
        val wordScaleY2 = ObjectAnimator.ofFloat(
                wordReadLetter,
                "scaleY",
                0.85f, 1f, 0.85f
        )

        //走曲线

        val twoScaleBig = activity.getBezierAnim(
                wordReadPosition1.left.toFloat(),
                wordReadPosition1.top.toFloat(),
                wordReadPosition2.left.toFloat(),
                wordReadPosition2.top.toFloat(),
                wordReadPosition1.left * 1.2f,
                wordReadPosition1.top.toFloat() - wordReadLetter.height
        )
                .apply { duration = 1000 }

        // Second phase: 1000 ms from position1 to position2 while scaleY goes 0.85, 1, 0.85,
        // handing 0.85 on to the third phase. Its end starts the jump sound and then the letter
        // audio.
        val secondSet = twoScaleBig
                .apply {
                    wordScaleY2.duration = 1000
                }.let {
                    AnimatorSet()
                            .apply {

                                //移动与缩放同时进行
                                play(twoScaleBig)
                                        .with(
                                                wordScaleY2
                                        )

                            }
                }.also {
                    //监听动画变化
                    it.addListener(WordLetterEndListener(this))
                }

        //第三段动画
        val wordScaleY3 = ObjectAnimator.ofFloat(
                wordReadLetter,
                "scaleY",
                0.85f, 1.1f, 1f
        )

        //走曲线

        val threeScaleBig = activity.getBezierAnim(
                wordReadPosition2.left.toFloat(),
                wordReadPosition2.top.toFloat(),
                wordReadLetter.left.toFloat(),
                wordReadLetter.top.toFloat(),
                wordReadPosition2.left * 1.1f,
                wordReadLetter.top.toFloat() - wordReadLetter.height * 2
        )
                .apply { duration = 1200 }

        // Third phase: 1200 ms from position2 back to the letter's own layout left/top. scaleY
        // overshoots to 1.1 before settling at 1. This phase has no listener of its own.
        val thirdSet = threeScaleBig
                .apply {
                    wordScaleY3.duration = 1200
                }.let {
                    AnimatorSet()
                            .apply {

                                //移动与缩放同时进行
                                play(threeScaleBig)
                                        .with(
                                                wordScaleY3
                                        )

                            }
                }

        //屏幕是否被锁,不执行
        if (activity.isScreenLockedAndCache(this))
            // When the screen is locked, the task passes itself to the activity and returns, so
            // none of the animators built above start.
            return

        activity.wordChangeAnim?.let {
            // Orders the phases first, second, then third, for 800 + 1000 + 1200 = 3000 ms in
            // total.
            it.play(secondSet)
                    .before(thirdSet)
                    .after(firstSet)

            // The end listener receives the task and all three phase sets.
            it.addListener(
                    WordEnterEndListener(this, secondSet, thirdSet, firstSet)
            )

            // The set is started through the activity's lifecycle manager rather than by calling
            // start on it.
            activity.getAvLifecycleManager().startAnimation(it)
        }
    }
}
