/*
 * A two-picture quiz dialog: it places the correct and wrong word images on two option views in
 * random order and plays an instruction sound, after which the correct word's voice repeats every
 * five seconds. The repeat loop runs through the prompt player's completion listener and the
 * message handler, and it stops when the dialog is paused, when an answer is chosen or when the
 * dialog is dismissed. A correct tap stops all audio, plays praise, bursts both options and runs
 * one of two celebration paths, each ending in dismissAndNotify. A wrong tap only shakes that
 * option and plays an error sound.
 */
package com.evdanix.module_maincourse.hand_puppets_show.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleObserver
import com.evdanix.module_library.application.ServiceParams
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.utils.extensions.loadUrl
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_library.widget.bloom.listener.BloomListener
import com.evdanix.module_maincourse.R
import com.evdanix.module_maincourse.hand_puppets_show.bean.HandPuppetsVideoBean

/**
 * The activity is kept public because the nested click listeners reach it through the dialog
 * reference to create bloom effects and to hand it to the option views.
 */
class EnjoyHandPuppetsProcessQuestionDialog(
    val activity: Activity,
    private val videoInfo: HandPuppetsVideoBean,
    private val onAnswerRight: () -> Unit,
    private val chooseFinished: () -> Unit
) : BaseDialogView(activity), LifecycleObserver {


    private val logTag = "EnjoyHandPuppetsShowDialog"

    /**
     * Two players keep the repeating word prompt apart from one-shot sounds (instruction, praise,
     * mistake), so stopping or clearing one does not cut off the other.
     */
    private val promptMediaPlayHelper = QueuedMediaPlayer(null)
    private val wordMediaPlayHelper = QueuedMediaPlayer(null)

    /**
     * Assigned only inside bindChooseViews, which configView calls, so onPause must not run before
     * configView or this access throws.
     */
    private lateinit var voiceDrawable: AnimationDrawable

    private val msgPlay = 1

    /**
     * paused blocks handler-driven replays while in the background, firstResume skips the first
     * onResume, and notified makes dismissAndNotify run once.
     */
    private var paused = false
    private var firstResume = true
    private var notified = false

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates the dialog, normally the main thread.
     */
    inner class ProcessMessageHandler : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {
                msgPlay -> {
                    // A delayed message can still arrive after the dialog is hidden or paused, so
                    // the prompt replays only while the view is shown and not paused.
                    if (isShown && !paused) {
                        val prompt = ServiceParams.joinUrl(videoInfo.correctWordVoice)
                        promptMediaPlayHelper.playPath(prompt)
                        Log.i(logTag, "start playing word")
                    }
                }
            }
        }
    }

    private val handler = ProcessMessageHandler()

    override fun getLayoutResource(): Int = R.layout.mc_dialog_enjoy_hand_puppets_show

    override fun configView(view: View?) {
        findViewById<FeedbackImageView>(R.id.hand_puppets_show_dialog_back).setOnClickListener {
            activity.finish()
        }
        bindChooseViews()
    }

    private fun bindChooseViews() {

        // Runs once, when the instruction sound finishes, and starts the prompt loop: play the
        // word voice, then on each completion schedule another msgPlay in 5000 ms.
        class ChooseSoundCompletionListener(
            private val dialog: EnjoyHandPuppetsProcessQuestionDialog,
            private val player: QueuedMediaPlayer
        ) : QueuedMediaPlayer.PlaybackListener {

            override fun onCompletion() {
                // The listener is cleared first so the praise or mistake sounds played later on
                // the same player do not start the prompt chain again.
                player.setListener(null)

                dialog.promptMediaPlayHelper.setListener(object : QueuedMediaPlayer.PlaybackListener {
                    override fun onPlaybackStart() {
                        voiceDrawable.start()
                    }

                    override fun onCompletion() {
                        voiceDrawable.stop()
                        voiceDrawable.selectDrawable(0)
                        handler.sendEmptyMessageDelayed(msgPlay, 5000)
                    }
                })
                val prompt = ServiceParams.joinUrl(videoInfo.correctWordVoice)
                promptMediaPlayHelper.run {
                    playPath(prompt)
                }

                // A manual replay drops any pending repeat so two plays do not overlap; the prompt
                // completion listener then schedules the next repeat as usual.
                findViewById<FeedbackImageView>(R.id.hand_puppets_show_dialog_play).setOnClickListener {
                    handler.removeCallbacksAndMessages(null)
                    promptMediaPlayHelper.playPath(ServiceParams.joinUrl(videoInfo.correctWordVoice))
                }
            }
        }

        class CorrectOptionClickListener(
            private val dialog: EnjoyHandPuppetsProcessQuestionDialog,
            private val correctOption: HandPuppetsPlayChooseView,
            private val scoreStarView: AppCompatImageView,
            private val playButton: FeedbackImageView,
            private val wrongOption: HandPuppetsPlayChooseView,
            private val scoreGetStarView: AppCompatImageView,
            private val rightPicView: SimpleLottieAnimationView
        ) : View.OnClickListener {

            /**
             * Passed as the finish callback of the option's fly-to-star animation; it reveals the
             * earned star and dismisses 500 ms later.
             */
            inner class ScoreStarRevealAction(
                private val listener: CorrectBloomListener
            ) : () -> Unit {

                inner class ScoreStarRevealRunnable(
                    private val action: ScoreStarRevealAction
                ) : Runnable {

                    override fun run() {
                        action.listener.option.dialog.dismissAndNotify()
                    }
                }

                override fun invoke() {
                    scoreGetStarView.visibility = View.VISIBLE
                    Handler().postDelayed(ScoreStarRevealRunnable(this), 500)
                }
            }

            /**
             * The star path, used when isAnswer() is 0: the correct option flies toward the score
             * star while the Lottie animation plays. Both the Lottie end and the star reveal call
             * dismissAndNotify, and whichever comes first closes the dialog; the second call does
             * nothing because of notified.
             */
            inner class CorrectBloomListener(
                val option: CorrectOptionClickListener
            ) : BloomListener {

                inner class ScoreStarAnimatorListener(
                    private val listener: CorrectBloomListener
                ) : AnimatorListenerAdapter() {

                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        listener.option.dialog.dismissAndNotify()
                    }
                }

                override fun onBloomStart() {}

                override fun onBloomEnd() {
                    correctOption.visibility = View.GONE

                    correctOption.startFlyToJoinViewAnim(ScoreStarRevealAction(this))

                    rightPicView.run {
                        visibility = View.VISIBLE
                        playAnimation()
                        addAnimatorListener(ScoreStarAnimatorListener(this@CorrectBloomListener))
                    }
                }
            }

            inner class CorrectLottieBloomListener(
                private val option: CorrectOptionClickListener
            ) : BloomListener {

                override fun onBloomStart() {

                }

                /**
                 * The no-star path dismisses before the Lottie finishes, once 80% of it has
                 * played.
                 */
                override fun onBloomEnd() {
                    class LottieProgressUpdateListener(
                        private val view: SimpleLottieAnimationView,
                        private val listener: CorrectLottieBloomListener
                    ) : ValueAnimator.AnimatorUpdateListener {

                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            // For example, frames at fractions 0.75 and 0.82 give no action and
                            // then a dismiss; the listener removes itself so later frames do not
                            // call again.
                            if (animation.animatedFraction >= 0.8) {
                                listener.option.dialog.dismissAndNotify()
                                view.removeUpdateListener(this)
                            }
                        }
                    }

                    rightPicView.run {
                        visibility = View.VISIBLE
                        playAnimation()
                        addAnimatorUpdateListener(LottieProgressUpdateListener(this, this@CorrectLottieBloomListener))
                    }
                }
            }

            inner class EmptyBloomListener : BloomListener {
                override fun onBloomStart() {
                }

                override fun onBloomEnd() {
                }

            }

            /**
             * Everything audible or pending is stopped first, and the word player's listener is
             * cleared, so the praise sound plays alone and no queued msgPlay fires during the
             * celebration.
             */
            override fun onClick(v: View?) {
                wordMediaPlayHelper.stop()
                wordMediaPlayHelper.setListener(null)
                promptMediaPlayHelper.stop()
                handler.removeCallbacksAndMessages(null)
                onAnswerRight()
                playButton.visibility = View.GONE
                wordMediaPlayHelper.playRawResource(R.raw.music_you_are_good)
                // The wrong option bursts with a no-op listener only for the visual effect; all
                // follow-up hangs on the correct option's bloom.
                wrongOption.createBloom(dialog.activity).setListener(EmptyBloomListener())
                wrongOption.visibility = View.GONE
                correctOption.createBloom(dialog.activity).apply {
                    // Any isAnswer() value other than 0 takes the Lottie-only branch, while the
                    // stars are hidden only when it is exactly 1.
                    if (dialog.videoInfo.isAnswer() == 0) {
                        setListener(CorrectBloomListener(this@CorrectOptionClickListener))
                        correctOption.visibility = View.GONE
                    } else {
                        setListener(CorrectLottieBloomListener(this@CorrectOptionClickListener))
                        correctOption.visibility = View.GONE
                    }
                }
            }
        }

        class WrongOptionClickListener(
            private val dialog: EnjoyHandPuppetsProcessQuestionDialog,
            private val option: HandPuppetsPlayChooseView
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                option.startShakeAnim()
                dialog.wordMediaPlayHelper.playRawResource(R.raw.music_mc_mistake_feedback)
            }
        }

        // The play button's drawable must be an AnimationDrawable, or this cast throws; it
        // animates while the prompt plays.
        voiceDrawable = (findViewById<FeedbackImageView>(R.id.hand_puppets_show_dialog_play).drawable as AnimationDrawable)
        wordMediaPlayHelper.run {
            playRawResource(R.raw.music_choose_notice)
            setListener(ChooseSoundCompletionListener(this@EnjoyHandPuppetsProcessQuestionDialog, this))
        }
        // random() over 1..10 returns an even number in 5 of 10 cases, so each option is the
        // correct one half the time: even puts the answer in option1 and odd puts it in option2.
        val (correctOption, wrongOption) = if ((1..10).random() % 2 == 0) {
            findViewById<HandPuppetsPlayChooseView>(R.id.option1) to findViewById<HandPuppetsPlayChooseView>(R.id.option2)
        } else {
            findViewById<HandPuppetsPlayChooseView>(R.id.option2) to findViewById<HandPuppetsPlayChooseView>(R.id.option1)
        }

        val scoreStarImageView = findViewById<AppCompatImageView>(R.id.score_star)
        val scoreGetStarImageView = findViewById<AppCompatImageView>(R.id.score_get_star)

        // With isAnswer() equal to 1 no star is earned, so both star images are hidden to match
        // the Lottie-only celebration.
        if (videoInfo.isAnswer() == 1) {
            scoreStarImageView.visibility = View.GONE
            scoreGetStarImageView.visibility = View.GONE
        }

        val rightPicView = findViewById<SimpleLottieAnimationView>(R.id.hand_puppets_show_dialog_right_pic)
        val playButton = findViewById<FeedbackImageView>(R.id.hand_puppets_show_dialog_play)

        // 正确答案及点击处理
        correctOption.run {
            // The score star is the target the correct option flies to in the star path.
            joinView = scoreStarImageView
            this.activity = this@EnjoyHandPuppetsProcessQuestionDialog.activity
            loadUrl(context, videoInfo.correctWordImage)
            setOnClickListener(
                CorrectOptionClickListener(
                    this@EnjoyHandPuppetsProcessQuestionDialog,
                    this,
                    scoreStarImageView,
                    playButton,
                    wrongOption,
                    scoreGetStarImageView,
                    rightPicView
                )
            )
            startEntranceAnim()
        }

        // 错误答案及点击处理
        wrongOption.run {
            this.activity = this@EnjoyHandPuppetsProcessQuestionDialog.activity
            loadUrl(context, videoInfo.wrongWordImage)
            setOnClickListener(WrongOptionClickListener(this@EnjoyHandPuppetsProcessQuestionDialog, this))
            startEntranceAnim()
        }
    }

    /**
     * Resets the speaker animation to its first frame, cancels pending repeats and pauses the
     * prompt; the paused flag also blocks any message that slips through.
     */
    override fun onPause() {
        super.onPause()

        voiceDrawable.stop()
        voiceDrawable.selectDrawable(0)
        paused = true
        handler.removeCallbacksAndMessages(null)
        promptMediaPlayHelper.pause()
        LogUtil.logInfo(logTag, "ON_PAUSE")
    }

    /**
     * The first resume is skipped because the instruction-sound chain starts the prompt itself.
     * Later resumes do not resume the paused player; they replay the prompt from the start after
     * 5000 ms.
     */
    override fun onResume() {
        super.onResume()

        if (firstResume) {
            firstResume = false
            return
        }

        paused = false
        handler.sendEmptyMessageDelayed(msgPlay, 5000)
        LogUtil.logInfo(logTag, "ON_RESUME")
    }

    /**
     * Both celebration paths can reach this, so the notified guard ensures dismiss and
     * chooseFinished run exactly once.
     */
    private fun dismissAndNotify() {
        if (notified) return
        notified = true
        dismiss()
        chooseFinished()
    }

    /**
     * Pending messages are removed before the players are released, so a queued msgPlay never
     * calls a released player.
     */
    override fun dismiss() {
        super.dismiss()

        handler.removeCallbacksAndMessages(null)
        promptMediaPlayHelper.release()
        wordMediaPlayHelper.release()
    }
}
