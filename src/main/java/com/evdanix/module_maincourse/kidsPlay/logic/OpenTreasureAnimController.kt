/*
 * Drives a treasure-opening Lottie animation as a state machine keyed to its playback fraction.
 * Taps on the box area, the letter area and the animation view move the state forward. The update
 * listener holds the animation at wait points by seeking back, pauses it while the letter shows,
 * plays sounds through a queued player and reports progress to the listener. initController must
 * run before playback so the listeners and the treasure type are in place, and release ends the
 * sequence. The class also shows the study report share dialog and works out the stars earned from
 * a speech score.
 */
package com.evdanix.module_maincourse.kidsPlay.logic

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.BitmapUtil
import com.evdanix.module_library.utils.GlideUtil
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.utils.extensions.switchIoAndAutoDispose
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_maincourse.R
import com.evdanix.module_maincourse.Unit.UnitSelect.view.StudyReportShareDialog
import com.evdanix.module_maincourse.kidsPlay.bean.TreasureBean
import io.reactivex.Observable

/**
 * Description：开宝箱动画控制器
 */
abstract class OpenTreasureAnimController(
    val openTreasureView: SimpleLottieAnimationView,//开宝箱的动画
    private val treasureView: View?,
    private val treasureTextView: View?,
    val mListener: OpenTreasureAnimListener
) {
    private val TAG = "OpenTreasureController"

    /**
     * Stays -1 until initController sets it; playTypeSound plays the same sound for -1 as for 0.
     */
    private var type = -1//宝藏类型

    /**
     * Moves forward from two sources: the update listener when the fraction passes a threshold,
     * and the click listeners.
     */
    private var state: AnimState =
        AnimState.InitState// 动画状态，随播放进度推进

    /**
     * These flags keep each sound to one play, since the update callback fires on every frame
     * while the state stays the same.
     */
    private var isPlayReportAudio = false
    private var isPlayYeahAudio = false

    /**
     * Built on first use, so no player exists until the first sound plays.
     */
    private val player: QueuedMediaPlayer by lazy { QueuedMediaPlayer(null) }


    /**
     * 初始化 动画
     * @param type 宝藏类型
     * @param boxTonyArea 宝箱点击区域
     * @param letterArea 信件点击区域
     */
    fun initController(type: Int, boxTonyArea: View, letterArea: View) {
        this.type = type
        // Each frame, the first branch whose threshold and state both match runs. A wait is a
        // loop: in BoxShakingState the animation plays from 0.06 past 0.12, is set back to 0.06
        // and repeats until the box is tapped.
        openTreasureView.addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            val fraction = animation.animatedFraction
            if (fraction > 0.06 && state == AnimState.InitState) {//start
                state = AnimState.BoxShakingState
            } else if (fraction > 0.12 && state == AnimState.BoxShakingState) {
                // 定格
                openTreasureView.setProgress(0.06f)

            } else if (fraction > 0.15 && state == AnimState.OpenTreasureState) {//开宝藏
                // The state changes before the sound, so later frames above 0.15 cannot play it
                // again.
                state = AnimState.TreasureOpeningState

                playTypeSound()

                // Type 0 only plays the sound and gets no entrance animation for the treasure
                // views.
                if (type != 0) {
                    playShowAnimation()
                }
            } else if (fraction > 0.38 && state == AnimState.TreasureOpeningState && !isPlayReportAudio) //播放报告音效
            {
                // The flag lets frames past 0.38 fall through to the 0.45 check, which then moves
                // on to the letter wait.
                isPlayReportAudio = true
                mListener.onTreasureOpened()

                player.playRawResource(MusicRes.watchReport)

            } else if (fraction > 0.45 && state == AnimState.TreasureOpeningState)//等待打开信件
            {
                // The wait loop runs between 0.47 and 0.52 until the letter area is tapped.
                state = AnimState.WaitClickLetterState
            } else if (fraction > 0.52 && state == AnimState.WaitClickLetterState) {
                // 定格
                openTreasureView.setProgress(0.47f)

            } else if (fraction > 0.66 && state == AnimState.OpenLetterState)//信 ->展示内容
            {
                // The animation stays paused at about 0.66 until a tap on the animation view
                // closes the letter and resumes it.
                openTreasureView.pauseAnimation()
                mListener.onLetterShown()
                state = AnimState.ShowLetterState
            } else if (fraction > 0.74 && state == AnimState.CloseLetterState) //等待击掌
            {
                // The high-five wait loops between 0.745 and 0.805 until the box area is tapped
                // again.
                state = AnimState.WaitHighFiveState
                player.playRawResource(MusicRes.wellDone)

            } else if (fraction > 0.805 && state == AnimState.WaitHighFiveState) {
                // 定格
                openTreasureView.setProgress(0.745f)

            } else if (fraction > 0.87 && state == AnimState.EndingState && !isPlayYeahAudio) //已击掌
            {
                // EndingState lasts from 0.87 until 0.94, so this flag keeps the cheer to a single
                // play.
                isPlayYeahAudio = true

                player.playRawResource(MusicRes.yeah)


            } else if (fraction > 0.94 && state == AnimState.EndingState) {
                // ReleasedState matches no branch, so after this the callbacks do nothing, and the
                // entrance animation's end handler skips hiding the views.
                state = AnimState.ReleasedState
                openTreasureView.pauseAnimation()
                mListener.onAnimEnd()
            }
        })

        // One area takes two taps: the first opens the box during shaking, the second is the high
        // five. Taps in any other state are ignored.
        boxTonyArea.setOnClickListener { v ->
            when (state) {
                AnimState.BoxShakingState -> {
                    state = AnimState.OpenTreasureState
                }
                AnimState.WaitHighFiveState -> {
                    state = AnimState.EndingState
                }
                else -> {}
            }
        }

        // Hiding the letter area after an accepted tap stops it from being tapped again.
        letterArea.setOnClickListener { view ->
            if (state == AnimState.WaitClickLetterState) {
                state = AnimState.OpenLetterState
                letterArea.visibility = View.GONE
            }
        }

        // Only closes the letter while it is shown; in other states taps on the animation view do
        // nothing.
        openTreasureView.setOnClickListener { view ->
            if (state == AnimState.ShowLetterState) {
                mListener.onLetterClosed()
                openTreasureView.resumeAnimation()
                state = AnimState.CloseLetterState
            }
        }

    }


    /**
     * 显示学习报告弹窗
     */
    fun showStudyReportDialog(
        activity: AppCompatActivity,
        imgUrl: String,
        title: String,
        content: String,
        unitId: Int,
        isExperienceCourse: Boolean
    ) {
        // On subscription, loads the image from the URL and uses the default share drawable when
        // that gives null. The result is passed through compressBitmap before it is emitted.
        val mainObservable = Observable.create<Bitmap> { emitter ->
            val bitmap = GlideUtil.loadBitmap(activity.baseContext, imgUrl)
            val finalBitmap = bitmap ?: BitmapFactory.decodeResource(
                activity.resources,
                R.drawable.lib_share_default_img
            )
            emitter.onNext(BitmapUtil.compressBitmap(finalBitmap, 30))
        }
        // The dialog is built in the subscriber with whatever bitmap was emitted.
        mainObservable.switchIoAndAutoDispose(activity)
            .subscribe {
                StudyReportShareDialog.create(activity, title, content, unitId, 1, isExperienceCourse, it).show()
            }
    }


    /**
     * 播放宝藏视图的入场动画
     */
    private fun playShowAnimation() {

        val animSet = AnimatorSet()
        // The starting offset is 18% of the animation's height; for a height of 1000 px the views
        // start 180 px down.
        val showTop = openTreasureView.getHeight() * 0.18f


        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // After release the views are left as they are.
                if (state == AnimState.ReleasedState) {
                    return
                }
                treasureView?.let { it.visibility = View.GONE }
                treasureTextView?.let { it.visibility = View.GONE }
            }
        })

        treasureView?.let {
            // The bob amplitude is a tenth of the treasure view's height; at 200 px it moves
            // between -20 and +20.
            val delta = (it.height / 10).toFloat()
            it.visibility = View.VISIBLE
            // Entrance: the view rises from showTop to -delta over 400 ms while alpha goes from
            // 0.5 to 1.
            val anim0 = ObjectAnimator.ofFloat(it, "translationY", showTop, -delta)
            val alpha0 = ObjectAnimator.ofFloat(it, "alpha", 0.5f, 1f)
            anim0.interpolator = DecelerateInterpolator()
            anim0.duration = 400
            alpha0.duration = 400

            val anim1 = ObjectAnimator.ofFloat(it, "translationY", -delta, +delta, -delta)
            anim1.interpolator = LinearInterpolator()
            anim1.duration = 680
            // A repeat count of 2 gives three passes of 680 ms, so the bobbing lasts 2040 ms.
            anim1.repeatCount = 2

            val anim2 = ObjectAnimator.ofFloat(it, "translationY", 0f, -delta)
            val alpha1 = ObjectAnimator.ofFloat(it, "alpha", 0.6f, 0f)
            anim2.duration = 330
            alpha1.duration = 330

            // The builder orders the phases. anim0 and alpha0 play first, then anim1, then anim2
            // and alpha1 together, for about 400 + 2040 + 330 = 2770 ms in total.
            val builder = animSet.play(anim1).after(anim0).after(alpha0)
                .before(anim2).before(alpha1)

            treasureTextView?.let {
                it.visibility = View.VISIBLE
                val textAnim0 = ObjectAnimator.ofFloat(it, "translationY", showTop, -delta)
                val textAlpha0 = ObjectAnimator.ofFloat(it, "alpha", 0.5f, 1f)
                textAnim0.interpolator = DecelerateInterpolator()
                textAnim0.duration = 400
                textAlpha0.duration = 400

                val textAnim1 = ObjectAnimator.ofFloat(it, "translationY", -delta, +delta, -delta)
                textAnim1.interpolator = LinearInterpolator()
                textAnim1.duration = 680
                textAnim1.repeatCount = 2

                val textAnim2 = ObjectAnimator.ofFloat(it, "translationY", 0f, -delta)
                val textAlpha1 = ObjectAnimator.ofFloat(it, "alpha", 0.6f, 0f)
                textAnim2.duration = 330
                textAlpha1.duration = 330


                // with() ties the text bob to anim1, and the after/before calls are placed around
                // anim1. The text's entrance and exit phases therefore start together with the
                // treasure's.
                builder.with(textAnim1).after(textAlpha0).after(textAnim0)
                    .before(textAnim2).before(textAlpha1)
            }

            // The set starts only when treasureView exists; the text view is never animated on its
            // own.
            animSet.start()
        }


    }

    //按宝箱类型播放音效
    private fun playTypeSound() {
        // Types outside -1 to 2 play no sound.
        when (type) {
            -1, 0 -> {
                player.playRawResource(MusicRes.youAreGreat)
            }
            1 -> {
                player.playRawResource(MusicRes.collectPuzzle)
            }
            2 -> {
                player.playRawResource(MusicRes.collectStar)
            }
        }
    }

    //计算星星
    fun calculateStar(treasureBean: TreasureBean): Int {
        // Any type other than 2 earns no stars.
        var starNumber = 0
        if (type == 2) {
            // The average is the total score divided by the number of speech attempts.
            val averageScore: Float = (treasureBean.thisTimeScore / treasureBean.speechTimes).toFloat()
            LogUtil.logWarn(
                TAG,
                "\nthisTimeScore:" + treasureBean.thisTimeScore
                    + ",speechTimes:" + treasureBean.speechTimes
                    + ",averageScore:" + averageScore
            )
            // The loop does not stop at the first match, so when inclusive ranges overlap the last
            // matching config wins. For an average of 85 with configs [80,90]→2 and [85,100]→3,
            // the result is 3.
            for (config in treasureBean.treasureConfigs) {
                if (averageScore >= config.minScore && averageScore <= config.maxScore) {
                    starNumber = config.starNum
                }
            }
            // Caps the award at the stars still available. For example, with 10 stars in all, 9
            // already held and 3 earned, the award becomes 1.
            val remainStar = treasureBean.allStarNum.toInt() - treasureBean.nowStarNum.toInt()
            if (starNumber > remainStar) {
                starNumber = remainStar
            }
        }

        return starNumber
    }

    /**
     * The state is set before cancelling, so any callback fired during the cancel matches no
     * branch; subclasses can override to add their own cleanup.
     */
    open fun release() {
        state = AnimState.ReleasedState
        openTreasureView.cancelAnimation()
    }


    /**
     * The states are listed in the order the sequence moves through them; ReleasedState is reached
     * at the end or through release.
     */
    sealed class AnimState {
        object InitState : AnimState()
        object BoxShakingState : AnimState()
        object OpenTreasureState : AnimState()
        object TreasureOpeningState : AnimState()
        object WaitClickLetterState : AnimState()
        object OpenLetterState : AnimState()
        object ShowLetterState : AnimState()
        object CloseLetterState : AnimState()
        object WaitHighFiveState : AnimState()
        object EndingState : AnimState()
        object ReleasedState : AnimState()

    }

    companion object


}
