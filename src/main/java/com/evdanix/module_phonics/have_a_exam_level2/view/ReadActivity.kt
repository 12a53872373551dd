package com.evdanix.module_phonics.have_a_exam_level2.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.view.View
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.extensions.doOnLottieEnd
import com.evdanix.module_library.widget.LibRecordView
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.controller.PhonicsSpeechEvaluatorController
import com.evdanix.module_phonics.custom_view.WordCardView
import com.evdanix.module_phonics.picture_park.animation.WordCardAnimTask

class ReadActivity {

    private inner class CardTakeBackAnimatorListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            // The count drops before the check, so the card that ends last falls to the else
            // branch and takes back all cards.
            remainingCards--
            if (remainingCards > 0) {
                playAudio(examReadData.testingReadUrl1)
                takeBackNextCard(true)
            } else
                takeBackAllCards(::onTakeBackFinished)
        }
    }

    private inner class CardSlideUpdateListener(private val cardView: View, private val tx: Float, private val ty: Float) : AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val animatedFraction = animation.animatedFraction
            // X follows the square of the fraction and Y follows it linearly, so the card moves
            // along a curve. At fraction 0.5, X is 0.25 * tx and Y is 0.5 * ty.
            cardView.translationX = animatedFraction * animatedFraction * tx
            cardView.translationY = animatedFraction * ty
        }
    }

    private inner class CardRotateUpdateListener(private val cardView: View, private val dx: Float, private val scale: Float, private val angle: Int) : AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val animatedValue = animation.animatedValue as Float
            // Squaring the value keeps early motion small and speeds it up toward the end. At 0
            // the card sits unscaled and tilted by angle. At 1 it is shifted by dx, scaled to 1 +
            // scale and upright.
            cardView.translationX = dx * animatedValue * animatedValue
            cardView.scaleX = scale * animatedValue * animatedValue + 1f
            cardView.scaleY = scale * animatedValue * animatedValue + 1f
            cardView.rotation = angle * (1f - animatedValue)
        }
    }

    private inner class CardSpreadUpdateListener(private val cardView: View, private val places: IntArray, private val scale: Float, private val rotation: Float) : AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val animatedValue = animation.animatedValue as Float
            // Only places[0] is read, so the card spreads along X alone.
            cardView.translationX = places[0] * animatedValue * animatedValue
            cardView.scaleX = scale * animatedValue * animatedValue + 1f
            cardView.scaleY = scale * animatedValue * animatedValue + 1f
            cardView.rotation = rotation * (1f - animatedValue)
        }
    }

    private object AudioEffectConfigurator : Function1<QueuedMediaPlayer, Unit> {
        override fun invoke(mediaPlayer: QueuedMediaPlayer) {
            // Six copies of the shuffle sound are queued to play one after another.
            mediaPlayer.enqueueRawResources(intArrayOf(R.raw.phs_pic_park_card_shuffle, R.raw.phs_pic_park_card_shuffle, R.raw.phs_pic_park_card_shuffle, R.raw.phs_pic_park_card_shuffle, R.raw.phs_pic_park_card_shuffle, R.raw.phs_pic_park_card_shuffle))
        }
    }

    private inner class ActionCardFlipCallback(private val targetView: WordCardView, private val actionView: View, private val animSet: AnimatorSet) : Function0<Unit> {
        override fun invoke() {
            // The target is hidden before the action view shows, so one card is visible at a time.
            targetView.visibility = View.INVISIBLE
            actionView.visibility = View.VISIBLE
            animatorPlaying.add(WordCardAnimTask(animSet, {
                playRawResource(R.raw.phs_pic_park_card_shrink)
            }))
        }
    }

    private inner class CardBagRunnable : Runnable {
        override fun run() {
            val cardBag = findViewById<SimpleLottieAnimationView>(R.id.card_bag)
            cardBag.playLottieAnimation(30, 41)
            cardBag.doOnLottieEnd {
                cardBag.visibility = View.INVISIBLE
                // comma-separated ids of all cards, without the trailing comma
                var s = ""
                for (wordCardInfo in wordCardInfoList) {
                    s += wordCardInfo.id + ","
                }
                // When submitStep is 0 the round finishes without waiting for the post. Otherwise
                // the next round starts only from the post's callback.
                if (submitStep == 0) {
                    cardInfoModel.postCardInfo(s.substringBeforeLast(","))
                    finishRound()
                } else {
                    cardInfoModel.postCardInfo(s.substringBeforeLast(",")) {
                        startNextRound()
                    }
                }
            }
            bucketFloatingAnimManagerDelegate.startLottieAnimation(cardBag)
            playRawResource(R.raw.phs_pic_park_card_bag_hide)
        }
    }

    private inner class SpeechEvaluatorStatusListener : PhonicsSpeechEvaluatorController.PhonicsSpeechEvaluatorStatus {

        override fun onCurrentEvaluationPassed(mEvaluationIndex: Int, score: Int, isPassed: Boolean) {
            println("mEvaluationIndex: $mEvaluationIndex")
            // A final score shows the result. Any other score flips the card at
            // currentEvaluateCardIndex.
            if (isFinalEvaluation(score)) {
                showResult()
            } else {
                startCardFlip(wordCardViews[currentEvaluateCardIndex])
            }
        }

        override fun onReEvaluation(evaluateIndex: Int, evaluateContent: String) {
            // replay the guide audio, then the current card's word, before the next try
            findViewById<LibRecordView>(R.id.microphone).isClickable = false
            speechEvaluatorController?.stopEvaluating()
            playAudio(examReadData.guideAudioEnglishUrl) {
                playAudio(wordCardInfoList[currentEvaluateCardIndex].audioFile)
                findViewById<LibRecordView>(R.id.microphone).isClickable = true
            }
        }

        override fun onStartEvaluate(evaluateContent: String) {
            super.onStartEvaluate(evaluateContent)
            avLifecycleManager.pause()
            mediaPlayer.resume()
        }
    }

    private object MediaPlayHelperFactory : Function0<QueuedMediaPlayer> {
        override fun invoke(): QueuedMediaPlayer {
            return QueuedMediaPlayer(null)
        }
    }
}
