/*
 * Runs a picture-park spelling round with four or six word cards. It deals the cards, flies them
 * in, shows each word, then flips and shuffles the cards; after that the child picks a card, says
 * its word, and the card goes to a card bag. Every movement is an AnimatorTask added to
 * animSetQueue, and startAnim plays one at a time. Each task's start and end lambdas play sounds
 * or enqueue the next stage, so the whole sequence is a chain of end tasks. The view at index i of
 * wordCardViews pairs with wordCardInfoList[i], and after initInteractive also with evaluation
 * text i. The round ends once currentIndex reaches the card count.
 */
package com.evdanix.module_phonics.picture_park.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.manager.speech_controller.BaseSpeechEvaluatorController
import com.evdanix.module_library.utils.ExceptionUtil
import com.evdanix.module_library.utils.ScreenUtils
import com.evdanix.module_library.utils.extensions.getLocationInWindow
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.controller.PhonicsSpeechEvaluatorController
import com.evdanix.module_phonics.custom_view.WordCardView
import com.evdanix.module_phonics.picture_park.bean.PictureParkSpellData
import com.evdanix.module_phonics.picture_park.bean.WordCardInfo
import com.evdanix.module_phonics.picture_park.custom.AnimatorListener
import com.evdanix.module_phonics.picture_park.custom.AnimatorTask
import com.evdanix.module_phonics.picture_park.model.PictureParkSpellModel
import kotlinx.android.synthetic.main.phs_activity_picture_park_spell.*
import java.util.Collections
import java.util.LinkedList
import kotlin.random.Random

class PictureParkSpellActivity : PhonicsBaseActivity<PictureParkSpellModel>() {
    companion object {
        fun skipTo(
            context: Context, from: String, level: Int
        ) {
            val intent = Intent(context, PictureParkSpellActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("Level", level)
            context.startActivity(intent)
        }
    }

    override fun doCreate() {
    }

    /**
     * Returns null until initInteractive has built the controller, which happens only after the
     * shuffle stages finish.
     */
    fun getSpeechEvaluatorController(): PhonicsSpeechEvaluatorController? {
        return speechEvaluatorController
    }

    private lateinit var pictureParkSpellData: PictureParkSpellData
    /**
     * Number of cards already sent through the bag; submit compares it with the card count to
     * decide whether the round is over.
     */
    private var currentIndex = 0
    /**
     * True while a queued set is running. startAnim will not start another until the shared
     * listener's callback, or a loop stop in beginToSpeech, clears it.
     */
    private var animatorPlaying = false
    private var speechEvaluatorController: PhonicsSpeechEvaluatorController? = null
    /**
     * The card the child picked. Every stage reads it, from the flip to the centre through
     * collection, and only the next click replaces it, once choseCardEnable is true again.
     */
    private var currentSpeechWordCardView: WordCardView? = null
    /**
     * Word data in card order. It is shuffled once in initInteractive, so an index before that
     * point and the same index after it refer to different words.
     */
    private var wordCardInfoList = ArrayList<WordCardInfo>()
    /**
     * Ids arrive asynchronously from the model in onResourceDataReady. A card whose id is here
     * shrinks in place when collected instead of flying into the bag.
     */
    private var collectedWordCardIdList = ArrayList<Int>()
    /**
     * Cards in play, in layout order one, two, (three), four, five, (six); index i is the card for
     * wordCardInfoList[i].
     */
    private val wordCardViews = ArrayList<WordCardView>()
    /**
     * FIFO of pending animations: producers append with add and startAnim takes from the front, so
     * stages play in the order they were enqueued.
     */
    private val animSetQueue = LinkedList<AnimatorTask>()

    private val localMediaPlayHelper: QueuedMediaPlayer by lazy { QueuedMediaPlayer(null) }
    /**
     * One listener instance is reused for every queued set. Its callback clears animatorPlaying
     * and asks startAnim for the next task, which is what chains queued tasks together.
     */
    private val animatorListener: AnimatorListener by lazy {
        AnimatorListener {
            animatorPlaying = false
            startAnim()
        }
    }
    /**
     * Six independent draws from 0..5, so positions can repeat. The values are fixed on first use
     * and consumed one per step by sixCardShuffle2.
     */
    private val sixCardShuffleOrder: IntArray by lazy { IntArray(6) { Random.nextInt(6) } }
    /**
     * The six-card row from left to right after sixCardShuffle1: cards 3, 4 and 5 sit around
     * four_temp_two, and cards 0, 1 and 2 around four_temp_three. wordCardViews must hold six
     * cards before first use.
     */
    private val sixCardQueue: ArrayList<WordCardView> by lazy {
        arrayListOf(
            wordCardViews[3],
            wordCardViews[4],
            wordCardViews[5],
            wordCardViews[0],
            wordCardViews[1],
            wordCardViews[2]
        )
    }
    /**
     * Cleared on the first card click and set again only in submit, so one card is handled at a
     * time.
     */
    private var choseCardEnable = true
    /**
     * Shared by the close button and every card; a card click while picking is disabled is
     * ignored.
     */
    private val onClickListener = View.OnClickListener {
        if (it.id == R.id.close_btn) {
            onBackPressed()
        } else if (choseCardEnable && it is WordCardView) {
            choseCardEnable = false
            currentSpeechWordCardView = it
            readWordCardInOrder()
        }
    }

    // Runs the next queued animation unless one is still playing
    private fun startAnim() {
        if (!animatorPlaying && animSetQueue.isNotEmpty()) {
            val task = animSetQueue.pollFirst()
            // The same listener object is added to each set and given this task's start and end
            // lambdas, replacing the previous task's; this holds together only because one task
            // plays at a time.
            task.animatorSet.addListener(animatorListener)
            animatorListener.setStartTask(task.startTask)
            animatorListener.setEndTask(task.endTask)
            getAvLifecycleManager().startAnimation(task.animatorSet)
            animatorPlaying = true
        }
    }

    override fun setModel(): DoAttach<PictureParkSpellModel> {
        return object : DoAttach<PictureParkSpellModel> {
            override fun getModelClass(): Class<out PictureParkSpellModel> = PictureParkSpellModel::class.java

            override fun getRootLayoutId(): Int = R.layout.phs_activity_picture_park_spell
        }
    }

    /**
     * The evaluation texts are the words in the current, shuffled card order, so the index passed
     * to beginToSpeech is both the evaluation index and the card's position in wordCardViews.
     */
    private fun initSpeechEvaluatorController() {
        val strings = ArrayList<String>()
        wordCardInfoList.forEach { strings.add(it.word) }
        speechEvaluatorController = PhonicsSpeechEvaluatorController.Builder().setViews(
            this, score_lottie, container
        ).setStatusListener(object : PhonicsSpeechEvaluatorController.PhonicsSpeechEvaluatorStatus {
            // Ignores score and isPassed: each call moves straight on to the spell animation and
            // collection of the current card.
            override fun onCurrentEvaluationPassed(mEvaluationIndex: Int, score: Int, isPassed: Boolean) {
                playWordSpellAnimAndAudio()
            }
        }).setUnit(pictureParkSpellData.unitId, getMCommonResourceL1Data().markAudio).bindLifecycle(
            this, this
        ).setAvManager(getAvLifecycleManager()).setRecordView(
            microphone, 8
        ).setEvaluateTexts(strings)
            .build() as PhonicsSpeechEvaluatorController
    }

    override fun getResourceInfo(): PhonicsResourceInfo {
        return PhonicsResourceInfo(
            getFrom(), 7, "spell", PictureParkSpellData::class.java
        )
    }

    /**
     * Both overloads route playback through the lifecycle manager on the single QueuedMediaPlayer
     * and hand it the optional callback.
     */
    private fun playAudio(resId: Int, callback: (() -> Unit)? = null) {
        getAvLifecycleManager().playAudio(localMediaPlayHelper, callback) {
            playRawResource(resId)
        }
    }

    private fun playAudio(filePath: String, callback: (() -> Unit)? = null) {
        getAvLifecycleManager().playAudio(localMediaPlayHelper, callback) {
            playPath(filePath)
        }
    }

    /**
     * Copies the spelling list, deals the cards and requests the collected ids. The ids come back
     * through a callback and may arrive after dealing starts, but they are read only when a card
     * is collected.
     */
    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        pictureParkSpellData = data as PictureParkSpellData
        wordCardInfoList.clear()
        pictureParkSpellData.naturalSpellList.forEach {
            wordCardInfoList.add(it)
        }
        dealCards()
        model.loadCollectedIds(getLevel()) {
            collectedWordCardIdList = it
        }
    }

    /**
     * Cards start invisible and become visible only when their fly-in animation starts in
     * showWordCard; a non-negative index inserts instead of appending.
     */
    private fun addToWordCardViews(view: WordCardView, index: Int = -1) {
        view.visibility = View.INVISIBLE
        if (index >= 0) wordCardViews.add(index, view) else wordCardViews.add(view)
    }

    /**
     * Only lists of exactly four or six words are played; any other size shows the no-data state
     * and returns. Card three is inserted at index 2, so six words pair with cards one to six in
     * order, while four words use cards one, two, four and five. Exceptions while dealing are
     * logged, not rethrown.
     */
    private fun dealCards() {
        try {
            if (wordCardInfoList.size != 4 && wordCardInfoList.size != 6) {
                showNoDataAndExit()
                return
            }
            addToWordCardViews(word_card_one)
            addToWordCardViews(word_card_two)
            addToWordCardViews(word_card_four)
            addToWordCardViews(word_card_five)
            if (wordCardInfoList.size == 6) {
                addToWordCardViews(word_card_three, 2)
                addToWordCardViews(word_card_six)
            }
            wordCardViews.forEachIndexed { index, wordCardView ->
                configCard(wordCardView, wordCardInfoList[index])
            }
            mHandler.postDelayed({
                showWordCard()
            }, 200)
        } catch (e: Exception) {
            ExceptionUtil.logException(e)
        }
    }

    /**
     * Splits the word after its first character, e.g. "cat" into "c" and "at", so the word needs
     * at least one character.
     */
    private fun configCard(view: WordCardView, info: WordCardInfo) {
        view.setAnimationType(1)
        val word = info.word
        val firstWord = word.substring(0, 1)
        val secondWord = word.substring(1)
        view.setWord(firstWord, secondWord)
        view.setCardImage(info.imageFile)
    }

    /**
     * Each card starts with its right edge at the window's left edge, vertically centred on the
     * screen, and slides to translation 0 over 500 ms, each card starting 200 ms after the
     * previous one. Example: screen height 1920 and a card 400 high at window y 300 give a start
     * translationY of (1920 - 400) / 2 - 300 = 460.
     */
    private fun showWordCard() {
        val metrics = ScreenUtils.getDisplayMetrics(this)
        val animatorSet = AnimatorSet()
        var set: AnimatorSet.Builder? = null
        var delay = 0L
        wordCardViews.forEach {
            val screenPosition = it.getLocationInWindow()
            val tranX =
                ObjectAnimator.ofFloat(it, "translationX", (-screenPosition[0] - it.width).toFloat(), 0f)
            tranX.duration = 500
            tranX.startDelay = delay
            tranX.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    it.visibility = View.VISIBLE
                }
            })
            val tranY = ObjectAnimator.ofFloat(
                it,
                "translationY",
                (metrics.heightPixels - it.height) / 2f - screenPosition[1],
                0f
            )
            tranY.duration = 500
            tranY.startDelay = delay
            delay += 200L
            // The first card's animators create the builder with play and later ones join it with
            // with, so all run in one set and only the start delays stagger them.
            if (null == set) set = animatorSet.play(tranX).with(tranY)
            else set?.with(tranX)?.with(tranY)
        }
        animSetQueue.add(AnimatorTask(animatorSet, endTask = {
            wordCardReview()
        }))
        playAudio(R.raw.phs_pic_park_show_card)
        startAnim()
    }

    /**
     * For each card in turn, enqueues grow-to-centre, its word animation with its own audio, and
     * shrink-back, then one set flipping all cards 80 ms apart. It only enqueues; as an end task
     * in the chain, it relies on the listener's callback to start the queue.
     */
    private fun wordCardReview() {
        wordCardViews.forEachIndexed { index, it ->
            wordCardTransToCenter(it)
            animSetQueue.add(
                AnimatorTask(
                    it.getWordAnimation(),
                    { playAudio(wordCardInfoList[index].audioFile) }
                )
            )
            wordCardTransToCenter(it, true)
        }
        val animatorSet = AnimatorSet()
        var set: AnimatorSet.Builder? = null
        var delay = 0L
        wordCardViews.forEach {
            val cardAnimation = it.getCardRotationAnimation()
            cardAnimation.startDelay = delay
            delay += 80L
            if (null == set) set = animatorSet.play(cardAnimation)
            else set?.with(cardAnimation)
        }
        animSetQueue.add(
            AnimatorTask(animatorSet, {
                playAudio(R.raw.phs_pic_park_cards_flip)
            }, {
                if (wordCardViews.size == 4) {
                    fourCardShuffle1()
                } else {
                    sixCardShuffle1()
                }
            })
        )
    }

    /**
     * Forward moves the card from translation 0 to center_temp_big and from scale 1 to 1.5;
     * reverse runs the same path back to 0 and 1. Both ends are fixed values, not the view's
     * current translation or scale.
     */
    private fun wordCardTransToCenter(
        view: WordCardView,
        reverse: Boolean = false,
        endTask: (() -> Unit)? = null
    ) {
        val animatorSet = AnimatorSet()
        // The offsets are taken between layout positions, so they are translations relative to the
        // card's own laid-out place.
        val centerX = (center_temp_big.left - view.left).toFloat()
        val centerY = (center_temp_big.top - view.top).toFloat()
        val tranX = ObjectAnimator.ofFloat(
            view,
            "translationX",
            0f.takeIf { !reverse } ?: centerX,
            0f.takeIf { reverse } ?: centerX)
        tranX.duration = 500
        tranX.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Switches the card to animation type 2 once enlarged, and back to type 1 (the one
                // configCard sets) once shrunk.
                view.setAnimationType(if (reverse) 1 else 2)
                tranX.removeListener(this)
            }
        })
        val tranY = ObjectAnimator.ofFloat(
            view,
            "translationY",
            0f.takeIf { !reverse } ?: centerY,
            0f.takeIf { reverse } ?: centerY
        )
        tranY.duration = 500
        val scaleX =
            ObjectAnimator.ofFloat(view, "scaleX", 1f.takeIf { !reverse } ?: 1.5f, 1.5f.takeIf { !reverse } ?: 1f)
        scaleX.duration = 500
        val scaleY =
            ObjectAnimator.ofFloat(view, "scaleY", 1f.takeIf { !reverse } ?: 1.5f, 1.5f.takeIf { !reverse } ?: 1f)
        scaleY.duration = 500
        animatorSet.play(tranX).with(tranY).with(scaleX).with(scaleY)
        // The start lambda raises the card above its neighbours and plays the expand or shrink
        // sound; endTask, if given, runs as the set's end task.
        animSetQueue.add(AnimatorTask(animatorSet, {
            view.bringToFront()
            if (!reverse) playAudio(R.raw.phs_pic_park_card_expand)
            else playAudio(R.raw.phs_pic_park_card_shrink)
        }, endTask))
    }

    /**
     * Sends cards 0 to 3 to four_temp_four, three, two and one, mirroring the row; e.g. card 0
     * lands on four_temp_four and card 3 on four_temp_one. Each move starts from the card's
     * current translation.
     */
    private fun fourCardShuffle1() {
        val fourTempViews = arrayOf(
            four_temp_four,
            four_temp_three,
            four_temp_two,
            four_temp_one
        )
        val animatorSet = AnimatorSet()
        var set: AnimatorSet.Builder? = null
        wordCardViews.forEachIndexed { index, wordCardView ->
            val tranX = ObjectAnimator.ofFloat(
                wordCardView,
                "translationX",
                wordCardView.translationX,
                (fourTempViews[index].left - wordCardViews[index].left).toFloat()
            )
            tranX.duration = 500
            val tranY = ObjectAnimator.ofFloat(
                wordCardView,
                "translationY",
                wordCardView.translationY,
                (fourTempViews[index].top - wordCardViews[index].top).toFloat()
            )
            tranY.duration = 500
            if (null == set) set = animatorSet.play(tranX).with(tranY)
            else set?.with(tranX)?.with(tranY)
        }
        animSetQueue.add(AnimatorTask(animatorSet, {
            playAudio(R.raw.phs_pic_park_card_shuffle)
        }, {
            fourCardShuffle2()
        }))
    }

    /**
     * Cards return to temps one to four in order; only card 0 detours through twice its current
     * translationY.
     */
    private fun fourCardShuffle2() {
        val fourTempViews2 = arrayOf(
            four_temp_one,
            four_temp_two,
            four_temp_three,
            four_temp_four
        )
        // Read when this stage is built, after shuffle 1 ended, so a translationY of 120 left by
        // shuffle 1 gives a detour at 240.
        val targetY = arrayOf(
            wordCardViews[0].translationY * 2,
            0f,
            0f,
            0f
        )
        roundTranslateTo(fourTempViews2, targetY) {
            fourCardShuffle3()
        }
    }

    /**
     * Cards 0 to 2 move one temp to the right and card 3 wraps to four_temp_one; cards 0 and 3
     * swing out through twice their current translationY.
     */
    private fun fourCardShuffle3() {
        val fourTempViews3 = arrayOf(
            four_temp_two,
            four_temp_three,
            four_temp_four,
            four_temp_one
        )
        val targetY = arrayOf(
            wordCardViews[0].translationY * 2,
            0f,
            0f,
            wordCardViews[3].translationY * 2
        )
        roundTranslateTo(fourTempViews3, targetY) {
            cardConvergingToCenter()
        }
    }

    /**
     * Each card slides to fourTempViews2[index] while its Y passes through targetY[index]. The
     * four Y keyframes fall at 0, 1/3, 2/3 and the end of 500 ms, so a card holds targetY for the
     * middle third. Both arrays need one entry per card, which only the four-card path supplies.
     */
    private fun roundTranslateTo(
        fourTempViews2: Array<View>,
        targetY: Array<Float>,
        callback: () -> Unit
    ) {
        val animatorSet = AnimatorSet()
        var set: AnimatorSet.Builder? = null
        wordCardViews.forEachIndexed { index, wordCardView ->
            val tranX = ObjectAnimator.ofFloat(
                wordCardView,
                "translationX",
                wordCardView.translationX,
                (fourTempViews2[index].left - wordCardViews[index].left).toFloat()
            )
            tranX.duration = 500
            val tranY = ObjectAnimator.ofFloat(
                wordCardView,
                "translationY",
                wordCardView.translationY,
                targetY[index],
                targetY[index],
                (fourTempViews2[index].top - wordCardViews[index].top).toFloat()
            )
            tranY.interpolator = AccelerateDecelerateInterpolator()
            tranY.duration = 500
            if (null == set) set = animatorSet.play(tranX).with(tranY)
            else set?.with(tranX)?.with(tranY)
        }
        animSetQueue.add(AnimatorTask(animatorSet, {
            playAudio(R.raw.phs_pic_park_card_shuffle)
        }, callback))
    }

    /**
     * Gathers all cards on center_temp_normal; both the four-card and six-card shuffles end here.
     */
    private fun cardConvergingToCenter() {
        val animatorSet = AnimatorSet()
        var set: AnimatorSet.Builder? = null
        wordCardViews.forEachIndexed { index, wordCardView ->
            val tranX = ObjectAnimator.ofFloat(
                wordCardView,
                "translationX",
                wordCardView.translationX,
                (center_temp_normal.left - wordCardViews[index].left).toFloat()
            )
            tranX.duration = 500
            val tranY = ObjectAnimator.ofFloat(
                wordCardView,
                "translationY",
                wordCardView.translationY,
                (center_temp_normal.top - wordCardViews[index].top).toFloat()
            )
            tranY.duration = 500
            if (null == set) set = animatorSet.play(tranX).with(tranY)
            else set?.with(tranX)?.with(tranY)
        }
        animSetQueue.add(AnimatorTask(animatorSet, {
            playAudio(R.raw.phs_pic_park_card_shuffle)
        }, {
            cardReturnToOriginalPosition()
        }))
    }

    /**
     * Slides the cards back to translation 0 over 300 ms, 80 ms apart. When that ends, picking
     * mode starts and the guide prompt loops from the beginning.
     */
    private fun cardReturnToOriginalPosition() {
        val animatorSet = AnimatorSet()
        var set: AnimatorSet.Builder? = null
        var delay = 0L
        wordCardViews.forEach {
            val tranX = ObjectAnimator.ofFloat(
                it,
                "translationX",
                it.translationX,
                0f
            )
            tranX.duration = 300
            tranX.startDelay = delay
            val tranY =
                ObjectAnimator.ofFloat(it, "translationY", it.translationY, 0f)
            tranY.duration = 300
            tranY.startDelay = delay
            if (null == set) set = animatorSet.play(tranX).with(tranY)
            else set?.with(tranX)?.with(tranY)
            delay += 80
        }
        animSetQueue.add(AnimatorTask(animatorSet, {
            playAudio(R.raw.phs_pic_park_show_card)
        }, {
            initInteractive()
            getLoopPlayPrompt().setAudios(getMCommonResourceL1Data().cartoonSpellGuideUrl)
            getLoopPlayPrompt().start(0)
        }))
    }

    /**
     * Lines six cards into one row at four_temp_two's top: cards 0 to 2 around four_temp_three and
     * cards 3 to 5 around four_temp_two, spaced a third of the gap between them. Example: temps at
     * left 200 and 500 give a step of 100 and x targets 400, 500, 600, 100, 200, 300.
     */
    private fun sixCardShuffle1() {
        val secondPointDx = (four_temp_three.left - four_temp_two.left) / 3f
        val secondPointY = four_temp_two.top.toFloat()
        val sixTargetX = floatArrayOf((four_temp_three.left - secondPointDx),
            four_temp_three.left.toFloat(),
            (four_temp_three.left + secondPointDx),
            (four_temp_two.left - secondPointDx),
            four_temp_two.left.toFloat(),
            (four_temp_two.left + secondPointDx)
        )
        val sixShuffleZOrder = intArrayOf(
            2, 1, 0, 5, 4, 3
        )
        // Raising 2, 1, 0 and then 5, 4, 3 leaves card 3 topmost and card 2 lowest, so along the
        // row 3, 4, 5, 0, 1, 2 each card lies above the card to its right.
        for (i in 0..5) {
            wordCardViews[sixShuffleZOrder[i]].bringToFront()
        }
        val animatorSet = AnimatorSet()
        var set: AnimatorSet.Builder? = null
        wordCardViews.forEachIndexed { index, wordCardView ->
            val tranX = ObjectAnimator.ofFloat(
                wordCardView,
                "translationX",
                wordCardView.translationX,
                sixTargetX[index] - wordCardViews[index].left
            )
            tranX.duration = 500
            val tranY = ObjectAnimator.ofFloat(
                wordCardView,
                "translationY",
                wordCardView.translationY,
                secondPointY - wordCardViews[index].top
            )
            tranY.duration = 500
            if (null == set) set = animatorSet.play(tranX).with(tranY)
            else set?.with(tranX)?.with(tranY)
        }
        animSetQueue.add(AnimatorTask(animatorSet, {
            playAudio(R.raw.phs_pic_park_card_shuffle)
        }, {
            sixCardShuffle2()
        }))
    }

    // Jumps the card at the given queue position to the end of the row while the cards behind it move up one place
    private fun sixCardShuffle2(index: Int = 0) {
        // After one move per entry of sixCardShuffleOrder, the shuffle ends by converging the
        // cards at the centre.
        if (index >= sixCardShuffleOrder.size) {
            cardConvergingToCenter()
            return
        }
        val animatorSet = AnimatorSet()
        var set: AnimatorSet.Builder? = null
        (sixCardShuffleOrder[index] until sixCardShuffleOrder.size).forEachIndexed { index1, i ->
            val targetX =
                (
                        if (index1 == 0) sixCardQueue[5].x else sixCardQueue[i - 1].x
                        ) - sixCardQueue[i].left
            // The card at queue position k = sixCardShuffleOrder[index] reaches the rightmost
            // card's x in the first half and holds there. Every card to its right waits, then
            // takes the x of the card on its left in the second half. Example: queue A B C D E F
            // with k = 2 sends C to F's place and D, E and F one place left; with k = 5 only the
            // last card hops in place.
            val tranX = ObjectAnimator.ofFloat(
                sixCardQueue[i],
                "translationX",
                sixCardQueue[i].translationX,
                if (index1 == 0) targetX else sixCardQueue[i].translationX,
                targetX
            )
            tranX.duration = 350
            // The jumping card's Y goes from t to -1.2t and back, e.g. 150 to -180 to 150; the
            // other cards keep their Y.
            val tranY = ObjectAnimator.ofFloat(
                sixCardQueue[i],
                "translationY",
                sixCardQueue[i].translationY,
                if (index1 == 0) -sixCardQueue[i].translationY * 1.2f else sixCardQueue[i].translationY,
                sixCardQueue[i].translationY
            )
            tranY.interpolator = AccelerateDecelerateInterpolator()
            tranY.duration = 350
            if (null == set) set = animatorSet.play(tranX).with(tranY)
            else set?.with(tranX)?.with(tranY)
        }
        animSetQueue.add(AnimatorTask(animatorSet, {
            playAudio(R.raw.phs_pic_park_card_shuffle)
            // The queue is rotated 200 ms into the 350 ms move, so when the next step builds its
            // targets sixCardQueue already matches the new row, e.g. A B D E F C. Raising the
            // cards from the end leaves the first card topmost, keeping each card above the one to
            // its right.
            mHandler.postDelayed({
                sixCardQueue.add(sixCardQueue.removeAt(sixCardShuffleOrder[index]))
                for (i in sixCardQueue.size - 1 downTo 0) {
                    sixCardQueue[i].bringToFront()
                }
            }, 200)
        }, {
            sixCardShuffle2(index + 1)
        }))
    }

    /**
     * After the words are shuffled and the cards reconfigured, each card can show a different word
     * than during the review. The speech controller is built afterwards from the same order.
     */
    private fun initInteractive() {
        Collections.shuffle(
            wordCardInfoList
        )
        wordCardViews.forEachIndexed { index, wordCardView ->
            configCard(wordCardView, wordCardInfoList[index])
        }
        wordCardViews.forEach {
            it.setOnClickListener(onClickListener)
        }
        close_btn.setOnClickListener(onClickListener)
        initSpeechEvaluatorController()
    }

    /**
     * Runs after each evaluation callback: enlarge, word animation with audio, shrink, then
     * collectIntoCardBag. It is triggered outside the chain, so it calls startAnim itself.
     */
    private fun playWordSpellAnimAndAudio() {
        currentSpeechWordCardView?.let { q1 ->
            wordCardTransToCenter(q1)
            animSetQueue.add(
                AnimatorTask(
                    q1.getWordAnimation(),
                    { playAudio(wordCardInfoList[wordCardViews.indexOf(q1)].audioFile) }
                )
            )
            wordCardTransToCenter(q1, true) {
                collectIntoCardBag()
            }
            startAnim()
        }
    }

    /**
     * Each time the prompt's loop starts, the card's word animation is replayed through the queue.
     * A stop reporting false resets that animation and clears animatorPlaying, so startAnim can
     * run the next task.
     */
    private fun beginToSpeech(index: Int) {
        speechEvaluatorController?.startEvaluate(
            BaseSpeechEvaluatorController.EvaluateParams(
                index = index
            )
        )
        getLoopPlayPrompt().stop()
        getLoopPlayPrompt().setAudios(wordCardInfoList[index].audioFile)
        getLoopPlayPrompt().start()
        getLoopPlayPrompt().mOnLoopStart = {
            currentSpeechWordCardView?.run {
                animSetQueue.add(
                    AnimatorTask(this.getWordAnimation())
                )
                startAnim()
            }
        }
        getLoopPlayPrompt().mOnLoopStop = {
            if (!it) {
                currentSpeechWordCardView?.resetWordAnimation()
                animatorPlaying = false
            }
        }
    }

    /**
     * Linear scan of the loaded ids; it returns false while the model callback has not yet
     * delivered any.
     */
    private fun checkWordCardCollection(cardId: Int): Boolean {
        collectedWordCardIdList.forEach {
            if (it == cardId) return true
        }
        return false
    }

    /**
     * Shrinks the current card to scale 0. A card not yet collected flies to the bag and shows it;
     * an already collected card shrinks where it stands, since its target is its own x and y, and
     * the bag stays hidden.
     */
    private fun collectIntoCardBag() {
        val q1 = currentSpeechWordCardView
        if (q1 != null) {
            val indexOf = wordCardViews.indexOf(q1)
            val id = wordCardInfoList[indexOf].id
            val collected = checkWordCardCollection(id)
            val moveToX: Float
            val moveToY: Float
            if (collected) {
                moveToX = q1.x
                moveToY = q1.y
            } else {
                val screenPosition = card_bag.getLocationInWindow()
                val selfPosition =
                    word_card_layout.getLocationInWindow()
                // The bag's position in the card layout's coordinates, shifted by half the size
                // difference so the card centres on the bag. E.g. bag at window x 900, layout at
                // 0, card 300 wide and bag 100 wide give 900 - 0 - 100 = 800.
                moveToX = screenPosition[0] - selfPosition[0] - (q1.width - card_bag.width) / 2f
                moveToY = screenPosition[1] - selfPosition[1] - (q1.height - card_bag.height) / 2f
            }
            wordCardTransScaleAndFlip(
                q1,
                moveToX, moveToY, 0f, false, {
                    if (!collected) showCardBag()
                }, {
                    // An invisible view receives no clicks, so a collected card cannot be picked
                    // again.
                    q1.visibility = View.INVISIBLE
                    hideCardBag(id)
                }
            )
            startAnim()
        }
    }

    private fun showCardBag() {
        card_bag.visibility = View.VISIBLE
        card_bag.translationY = 30f
        getAvLifecycleManager().startLottieAnimation(card_bag)
        playAudio(R.raw.phs_pic_park_card_bag_show)
    }

    /**
     * After 500 ms the bag hides and the card counts as done; submit runs only then.
     */
    private fun hideCardBag(cardId: Int) {
        mHandler.postDelayed({
            card_bag.visibility = View.INVISIBLE
            currentIndex++
            submit(cardId)
        }, 500)
    }

    /**
     * The id is saved even when it was already collected. Once every card is done, the total score
     * and open-mouth count go to submitStudyInfo, whose result opens the settlement dialog that
     * finishes the activity. Otherwise the word-loop callbacks set in beginToSpeech are cleared
     * before the guide prompt restarts and picking is allowed again.
     */
    private fun submit(cardId: Int) {
        model.saveCollectedId(cardId)
        if (currentIndex >= wordCardViews.size) {
            submitStudyInfo(
                pictureParkSpellData.unitId,
                microphone.currentOpenMouthCount,
                countStar(pictureParkSpellData.maxStar, speechEvaluatorController?.totalScore() ?: 0),
                speechEvaluatorController?.getEvaluateResult() ?: "",
                0,
                0
            ) {
                showScoreSettlementDialog(it, { finish() })
            }
        } else {
            getLoopPlayPrompt().mOnLoopStart = null
            getLoopPlayPrompt().mOnLoopStop = null
            getLoopPlayPrompt().setAudios(getMCommonResourceL1Data().cartoonSpellGuideUrl)
            getLoopPlayPrompt().start(0)
            choseCardEnable = true
        }
    }

    /**
     * Moves the picked card to center_temp_normal at double size, flipping it on the way, then
     * plays its word and starts evaluation. It runs from the click listener, outside the chain, so
     * it starts the queue itself.
     */
    private fun readWordCardInOrder() {
        val q1 = currentSpeechWordCardView
        if (q1 != null) {
            wordCardTransScaleAndFlip(
                q1,
                center_temp_normal.left.toFloat(),
                center_temp_normal.top.toFloat(),
                2f,
                true,
                endTask = {
                    playWordAnimation()
                }
            )
            startAnim()
        }
    }

    /**
     * With autoStart false the task is only enqueued and waits for a running chain; its end task
     * starts evaluation at the card's index.
     */
    private fun playWordAnimation(autoStart: Boolean = true) {
        val q1 = currentSpeechWordCardView
        if (q1 != null) {
            animSetQueue.add(
                AnimatorTask(
                    q1.getWordAnimation(),
                    { q1.bringToFront() },
                    { beginToSpeech(wordCardViews.indexOf(q1)) }
                )
            )
            if (autoStart) startAnim()
        }
    }

    /**
     * targetTransX and targetTransY are positions in the parent's coordinates, turned into
     * translations by subtracting the layout position; e.g. a target of 800 with left 600 gives
     * translationX 200. Scale animates from its current value to targetZoom, and with flip,
     * view.flipOver() plays in the same set.
     */
    private fun wordCardTransScaleAndFlip(
        view: WordCardView,
        targetTransX: Float,
        targetTransY: Float,
        targetZoom: Float,
        flip: Boolean = false,
        startTask: (() -> Unit)? = null,
        endTask: (() -> Unit)? = null
    ) {
        val animatorSet = AnimatorSet()
        val offsetX = targetTransX - view.left
        val offsetY = targetTransY - view.top
        val tranX = ObjectAnimator.ofFloat(view, "translationX", view.translationX, offsetX)
        tranX.duration = 500

        val tranY = ObjectAnimator.ofFloat(view, "translationY", view.translationY, offsetY)
        tranY.duration = 500

        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", view.scaleX, targetZoom)
        scaleX.duration = 500

        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", view.scaleY, targetZoom)
        scaleY.duration = 500

        val set = animatorSet.play(tranX).with(tranY).with(scaleX).with(scaleY)
        if (flip) {
            set.with(view.flipOver())
        }
        animSetQueue.add(
            AnimatorTask(
                animatorSet, {
                    view.bringToFront()
                    startTask?.invoke()
                },
                endTask
            )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the shared player used by both playAudio overloads.
        localMediaPlayHelper.release()
    }
}
