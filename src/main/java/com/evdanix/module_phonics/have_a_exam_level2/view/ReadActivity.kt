/*
 * Runs a card-by-card reading exam. Once the resource data arrives, a speech evaluator is built
 * over the card words and the first card is shown. Each card plays the guide audio and then its
 * word before the microphone is offered. The evaluator's status listener pauses the page audio
 * while recording. After each scored card it either queues a flip animation that brings the next
 * card or, after the last card, hides the cards and plays the card-bag Lottie. Card animations run
 * one at a time from a queue, and at the end the card ids are posted, the study result is
 * submitted and SubStudyInfoActivity replaces this screen.
 */
package com.evdanix.module_phonics.have_a_exam_level2.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.content.Context
import android.content.Intent
import android.view.View
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.manager.AVLifecycleManager
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.extensions.doOnEnd
import com.evdanix.module_library.utils.extensions.doOnLottieEnd
import com.evdanix.module_library.widget.LibRecordView
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.Data
import com.evdanix.module_phonics.bean.PhonicsFindCardBean
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.controller.PhonicsSpeechEvaluatorController
import com.evdanix.module_phonics.custom_view.WordCardView
import com.evdanix.module_phonics.have_a_exam_level2.card.CardInfoModel
import com.evdanix.module_phonics.picture_park.custom.WordCardAnimTask
import com.evdanix.module_phonics.sub_study_info.view.SubStudyInfoActivity
import java.util.LinkedList

/**
 * The level-2 card-reading exam: the ball's picture cards show one by one, each is read aloud and
 * scored; once all are read they go into the card bag, are collected on the server and the result
 * shows in SubStudyInfoActivity.
 */
class ReadActivity : PhonicsBaseActivity<CardInfoModel>() {

    companion object {
        /**
         * The extras go under the keys "from" and "Level", with the case exactly as written.
         */
        fun start(context: Context, from: String, level: Int) {
            val intent = Intent(context, ReadActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("Level", level)
            context.startActivity(intent)
        }
    }

    /**
     * Set only in onResourceDataReady, so wordCardInfoList and the lazy wordCardViews throw
     * UninitializedPropertyAccessException if touched before the data arrives.
     */
    lateinit var examReadData: PhonicsFindCardBean
    val wordCardInfoList: List<Data> get() = examReadData.data
    /** The view of each card: one card view shows them in turn. */
    val wordCardViews: List<WordCardView> by lazy { List(wordCardInfoList.size) { findViewById<WordCardView>(R.id.read_card) } }
    /**
     * Changed only by showCard, and read by isFinalEvaluation, startCardFlip and the replay in
     * onReEvaluation, so all of them agree on which card is current.
     */
    var currentEvaluateCardIndex = 0
    /**
     * Stays null when the data is empty; the safe calls on it then do nothing, and finishRound
     * returns early.
     */
    var speechEvaluatorController: PhonicsSpeechEvaluatorController? = null
    /**
     * A first-in, first-out queue: startCardFlip and ActionCardFlipCallback append at the end, and
     * startAnimationQueue takes from the front.
     */
    val animatorPlaying = LinkedList<WordCardAnimTask>()
    /**
     * True from the start of a queued animator until its end callback, which clears it and pulls
     * the next task.
     */
    private var animating = false
    /**
     * Starts at the card count and drops by one per flip; showResult sets it to zero. With 3 cards
     * it is 3, then 2 after the first flip, then 1 after the second.
     */
    private var remainingCards = 0
    /** 0: the result shows right after the cards are posted; otherwise the next round waits for the post. */
    private val submitStep = 0
    private val cardInfoModel get() = model
    /** Plays the guide and the cards' words; paused while the child is recorded. */
    private val avLifecycleManager = AVLifecycleManager(this).apply { initManager() }
    /**
     * The same manager that getAvLifecycleManager() returns, read again on each access; used here
     * to run the card-bag Lottie.
     */
    private val bucketFloatingAnimManagerDelegate get() = getAvLifecycleManager()
    /**
     * A separate player for the guide and word audio, kept apart from the sound-effect player so
     * each is driven and released on its own.
     */
    private val wordPlayer by lazy { MediaPlayHelperFactory() }
    /** Plays the sound effects. */
    private val mediaPlayer by lazy { MediaPlayHelperFactory() }

    override fun setModel(): DoAttach<CardInfoModel> = object : DoAttach<CardInfoModel> {
        override fun getModelClass(): Class<out CardInfoModel> = ReadModelAttach().modelClass

        override fun getRootLayoutId(): Int = ReadModelAttach().rootLayoutId
    }

    /**
     * Asks for the resource with the given number and the "read" key, parsed into
     * PhonicsFindCardBean; the parsed object comes back through onResourceDataReady.
     */
    override fun getResourceInfo(): PhonicsResourceInfo = PhonicsResourceInfo(getFrom(), 9, "read", PhonicsFindCardBean::class.java)

    override fun doCreate() {
    }

    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        // The cast holds only because getResourceInfo names PhonicsFindCardBean; any other type
        // would throw ClassCastException here.
        examReadData = data as PhonicsFindCardBean
        // Exiting before the controller is built means no status callback can fire, and
        // showCard(0) never indexes an empty list.
        if (wordCardInfoList.isEmpty()) {
            showNoDataAndExit()
            return
        }
        // The evaluate texts follow card order, so the evaluator's index for a word is the same as
        // that card's index in wordCardInfoList.
        speechEvaluatorController = PhonicsSpeechEvaluatorController.Builder()
            .setViews(this, findViewById(R.id.score_lottie), findViewById(R.id.root_constraintLayout))
            .setStatusListener(SpeechEvaluatorStatusListener())
            .setUnit(examReadData.unitId, getCommonResourceL2Data().markAudio)
            .setAvManager(getAvLifecycleManager())
            .bindLifecycle(this, this)
            .setEvaluateTexts(wordCardInfoList.map { it.word })
            .setRecordView(findViewById(R.id.microphone), 8)
            .build() as PhonicsSpeechEvaluatorController
        findViewById<View>(R.id.close_btn).setOnClickListener { onBackPressed() }
        remainingCards = wordCardInfoList.size
        // The exam always begins with the first card.
        showCard(0)
    }

    /** Shows the card at index, plays the guide and its word, then the child may read it. */
    private fun showCard(index: Int) {
        // Set before any audio plays, so a re-evaluation triggered meanwhile replays this card's
        // word.
        currentEvaluateCardIndex = index
        val info = wordCardInfoList[index]
        wordCardViews[0].apply {
            setToFront()
            setAnimationType(1)
            // The word is split after its first letter, so "cat" shows as "c" and "at"; an empty
            // word would make substring throw.
            setWord(info.word.substring(0, 1), info.word.substring(1))
            setCardImage(info.imageFile)
            visibility = View.VISIBLE
        }
        // The microphone stays unclickable until both the guide and the word have played.
        findViewById<LibRecordView>(R.id.microphone).isClickable = false
        // onStartEvaluate paused the manager for the previous card, so it must be resumed before
        // new audio can play.
        avLifecycleManager.resume()
        playAudio(examReadData.guideAudioEnglishUrl) {
            playAudio(info.audioFile) {
                showMicrophone(index)
            }
        }
    }

    /** The microphone slides in with its finger hint for the card at index. */
    private fun showMicrophone(index: Int) {
        findViewById<LibRecordView>(R.id.microphone).show()
        speechEvaluatorController?.showMicPhone(index)
    }

    fun playAudio(filePath: String, callback: (() -> Unit)? = null) {
        // The path plays on wordPlayer through the manager, with the same callback handed to both
        // of its callback slots.
        avLifecycleManager.playAudio(wordPlayer, callback, callback) { playPath(filePath) }
    }

    fun playRawResource(resId: Int) {
        // Sound effects play on their own player and take no completion callback.
        getAvLifecycleManager().playAudio(mediaPlayer) { playRawResource(resId) }
    }

    /** Runs the queued card animations one after another. */
    fun startAnimationQueue() {
        // The guard makes it harmless to call this after every add; each end callback calls it
        // again until the queue is empty.
        if (animating || animatorPlaying.isEmpty()) return
        val task = animatorPlaying.pollFirst()
        animating = true
        // The start task runs just before the animator starts, such as the shrink sound for a
        // flip.
        task.startTask?.invoke()
        // The end listener is attached before the animator starts, so its end cannot be missed.
        task.animator.doOnEnd {
            animating = false
            task.endTask?.invoke()
            startAnimationQueue()
        }
        getAvLifecycleManager().startAnimation(task.animator)
    }

    /** Whether the card just scored is the last one. */
    private fun isFinalEvaluation(score: Int): Boolean = currentEvaluateCardIndex >= wordCardInfoList.size - 1

    /** The card read turns over and the next card shows. */
    private fun startCardFlip(cardView: WordCardView) {
        remainingCards--
        animatorPlaying.add(WordCardAnimTask(cardView.getCardRotationAnimation(), { playRawResource(R.raw.phs_pic_park_card_shrink) }) {
            // Runs when the flip ends, while currentEvaluateCardIndex still points at the flipped
            // card; showCard is what advances it.
            showCard(currentEvaluateCardIndex + 1)
        })
        startAnimationQueue()
    }

    /** All cards are read: they go into the card bag. */
    private fun showResult() {
        remainingCards = 0
        // takeBackAllCards hides every card and then calls the end function straight away, without
        // waiting on any animation.
        takeBackAllCards(::onTakeBackFinished)
    }

    /** Takes back the next card still on the table (one card view here: it turns over). */
    private fun takeBackNextCard(animate: Boolean) {
        val card = wordCardViews[0]
        // With animate, the flip-over runs through the manager; otherwise the card is moved to the
        // background at once.
        if (animate) getAvLifecycleManager().startAnimation(card.flipOver()) else card.setToBackground()
    }

    private fun takeBackAllCards(end: () -> Unit) {
        wordCardViews.forEach { it.visibility = View.INVISIBLE }
        end()
    }

    private fun onTakeBackFinished() {
        // The bag is made visible before its Lottie starts.
        findViewById<View>(R.id.card_bag).visibility = View.VISIBLE
        CardBagRunnable().run()
    }

    private fun startNextRound() {
        finishRound()
    }

    /** Sends the study result; the stars won show in SubStudyInfoActivity. */
    private fun finishRound() {
        val controller = speechEvaluatorController ?: return
        // Stars come from the unit's maximum and the evaluator's total score, which is also sent
        // as the mark.
        val star = countStar(examReadData.maxStar, controller.totalScore())
        // The open-mouth count is read from the microphone view, and the submit result reaches the
        // callback as it.
        submitStudyInfo(examReadData.unitId, findViewById<LibRecordView>(R.id.microphone).currentOpenMouthCount, star,
            mark = controller.totalScore()) {
            SubStudyInfoActivity.start(this, getFrom(), getLevel(), it, 1, examReadData.maxStar)
            // Finishing after the start removes the exam from the back stack.
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because both players are lazy, reading them here creates any that was never used, only
        // for it to be released.
        wordPlayer.release()
        mediaPlayer.release()
    }

    private inner class CardTakeBackAnimatorListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            // Each take-back end lowers the count. While cards remain, it plays the testing audio
            // and turns over the next card; at zero it hides all cards and goes on to the bag.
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
            // X follows the square of the fraction and Y follows it linearly, so the path curves;
            // at 0.5, x is 0.25·tx and y is 0.5·ty.
            cardView.translationX = animatedFraction * animatedFraction * tx
            cardView.translationY = animatedFraction * ty
        }
    }

    private inner class CardRotateUpdateListener(private val cardView: View, private val dx: Float, private val scale: Float, private val angle: Int) : AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // The cast needs a float animator; an int animator would throw ClassCastException.
            val animatedValue = animation.animatedValue as Float
            cardView.translationX = dx * animatedValue * animatedValue
            // Scale is 1 + scale·v². With scale −0.5 it goes from 1 at v=0 to 0.5 at v=1, while
            // rotation eases from angle to 0.
            cardView.scaleX = scale * animatedValue * animatedValue + 1f
            cardView.scaleY = scale * animatedValue * animatedValue + 1f
            cardView.rotation = angle * (1f - animatedValue)
        }
    }

    private inner class CardSpreadUpdateListener(private val cardView: View, private val places: IntArray, private val scale: Float, private val rotation: Float) : AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val animatedValue = animation.animatedValue as Float
            // Only places[0] is used, for X; scale and rotation follow the same curves as
            // CardRotateUpdateListener.
            cardView.translationX = places[0] * animatedValue * animatedValue
            cardView.scaleX = scale * animatedValue * animatedValue + 1f
            cardView.scaleY = scale * animatedValue * animatedValue + 1f
            cardView.rotation = rotation * (1f - animatedValue)
        }
    }

    private object AudioEffectConfigurator : Function1<QueuedMediaPlayer, Unit> {
        override fun invoke(mediaPlayer: QueuedMediaPlayer) {
            // Queues the shuffle sound six times on the player it is given.
            mediaPlayer.enqueueRawResources(*intArrayOf(R.raw.phs_pic_park_card_shuffle, R.raw.phs_pic_park_card_shuffle, R.raw.phs_pic_park_card_shuffle, R.raw.phs_pic_park_card_shuffle, R.raw.phs_pic_park_card_shuffle, R.raw.phs_pic_park_card_shuffle))
        }
    }

    private inner class ActionCardFlipCallback(private val targetView: WordCardView, private val actionView: View, private val animSet: AnimatorSet) : Function0<Unit> {
        override fun invoke() {
            // The target card is hidden and the action view is shown. The animation set is queued
            // with the shrink sound and no end task, and the queue is not started here.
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
            // Plays the bag animation from frame 30 to frame 41.
            cardBag.playLottieAnimation(30, 41)
            // The end listener is registered before startLottieAnimation below, so its end is
            // caught.
            cardBag.doOnLottieEnd {
                cardBag.visibility = View.INVISIBLE
                // comma-separated ids of all cards, without the trailing comma
                var s = ""
                for (wordCardInfo in wordCardInfoList) {
                    // With ids 3 and 7 the loop builds "3,7,", and substringBeforeLast then sends
                    // "3,7".
                    s += wordCardInfo.id.toString() + ","
                }
                // With submitStep at 0, the post is not waited on, and the result flow starts at
                // once.
                if (submitStep == 0) {
                    cardInfoModel.postCardInfo(s.substringBeforeLast(","))
                    finishRound()
                } else {
                    // Otherwise the next round begins only from the post's callback.
                    cardInfoModel.postCardInfo(s.substringBeforeLast(",")) {
                        startNextRound()
                    }
                }
            }
            // The bag Lottie and its hide sound start together.
            bucketFloatingAnimManagerDelegate.startLottieAnimation(cardBag)
            playRawResource(R.raw.phs_pic_park_card_bag_hide)
        }
    }

    private inner class SpeechEvaluatorStatusListener : PhonicsSpeechEvaluatorController.PhonicsSpeechEvaluatorStatus {

        /**
         * Only currentEvaluateCardIndex decides the branch; the given index and score are not used
         * for it.
         */
        override fun onCurrentEvaluationPassed(mEvaluationIndex: Int, score: Int, isPassed: Boolean) {
            println("mEvaluationIndex: $mEvaluationIndex")
            if (isFinalEvaluation(score)) {
                showResult()
            } else {
                startCardFlip(wordCardViews[currentEvaluateCardIndex])
            }
        }

        override fun onReEvaluation(evaluateIndex: Int, evaluateContent: String) {
            // the recording paused the page's player: resumed, it replays the guide audio, then the current card's word, before the next try
            findViewById<LibRecordView>(R.id.microphone).isClickable = false
            // The running evaluation is stopped before the audio replays, so the next try starts
            // fresh.
            speechEvaluatorController?.stopEvaluating()
            avLifecycleManager.resume()
            playAudio(examReadData.guideAudioEnglishUrl) {
                playAudio(wordCardInfoList[currentEvaluateCardIndex].audioFile) {
                    findViewById<LibRecordView>(R.id.microphone).isClickable = true
                    showMicrophone(currentEvaluateCardIndex)
                }
            }
        }

        override fun onScoreStartShow(mEvaluationIndex: Int, score: Int, gradeIsPassed: Boolean, currentContentIsPass: Boolean) {
            // The microphone is hidden while the score animation shows.
            findViewById<LibRecordView>(R.id.microphone).hide()
        }

        override fun onStartEvaluate(evaluateContent: String) {
            super.onStartEvaluate(evaluateContent)
            // The page audio is paused so it does not play into the recording; the effect player
            // is resumed directly, outside the manager.
            avLifecycleManager.pause()
            mediaPlayer.resume()
        }
    }

    private object MediaPlayHelperFactory : Function0<QueuedMediaPlayer> {
        override fun invoke(): QueuedMediaPlayer {
            // Each call builds a new player, so wordPlayer and mediaPlayer never share one.
            return QueuedMediaPlayer(null)
        }
    }
}
