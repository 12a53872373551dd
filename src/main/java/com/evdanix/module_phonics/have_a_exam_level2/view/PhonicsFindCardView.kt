/*
 * Runs one round of a card game inside a dialog: a card grows in, flips over, plays its word, then
 * listens while the child reads the word aloud. The speech evaluator's callbacks decide how the
 * round ends. A passed read flies the card into the card bag, records it if new and moves to the
 * next word. The close button shrinks the card away and keeps the same word. Each round ends in
 * closeCard, which answers the Flutter result once with true or false, dismisses the dialog and
 * restarts the background music; the nested listener classes chain each step to the next.
 */
package com.evdanix.module_phonics.have_a_exam_level2.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.airbnb.lottie.LottieAnimationView
import com.evdanix.module_library.utils.extensions.ObservableNone
import com.evdanix.module_library.utils.extensions.delayTask
import com.evdanix.module_library.utils.extensions.doOnEnd
import com.evdanix.module_library.utils.extensions.getLocationInWindow
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.bean.CommonResourceData
import com.evdanix.module_phonics.bean.Data
import com.evdanix.module_phonics.bean.PhonicsFindCardBean
import com.evdanix.module_phonics.controller.PhonicsSpeechEvaluatorController
import com.evdanix.module_phonics.word.view.EmptyAction
import io.flutter.plugin.common.MethodChannel
import kotlinx.android.synthetic.main.phs_dialog_find_card.view.*

/**
 * 寻找卡牌游戏View
 */

class PhonicsFindCardView(
    context: Context,
    private val bean: PhonicsFindCardBean,
    private var result: MethodChannel.Result,
    private val executor: ExecutorProxy,
    private val mCommonResourceData: CommonResourceData,
    private val collectedWordCardIdList: ArrayList<Int>
) : BaseDialogView(context) {

    // Index into datas for the card being shown. Only FinishAnimationListener advances it, so a
    // closed card is shown again on the next round.
    private var currentIndex: Int = 0
    private val datas: List<Data> = bean.data
    // Plates whose split is made at the plate's own position in the word, checked first in
    // handleSpecialWord.
    val level4Filter = listOf(
        "ay",
        "ai",
        "ee",
        "ea",
        "ie",
        "igh",
        "oa",
        "oe",
        "oo",
        "ue",
        "ou",
        "ow",
        "ar",
        "or",
        "air",
        "ear"
    )

    // Replaces the Flutter result so the next closeCard answers this newer call instead of one
    // already answered.
    fun resetCall(result: MethodChannel.Result) {
        this.result = result
    }

    override fun getLayoutResource(): Int {
        return R.layout.phs_dialog_find_card
    }

    fun getOpenMouthCount() = microphone.currentOpenMouthCount

    // Null until configView has built the evaluator.
    fun getAverage() = mSpeechEvaluatorController?.totalScore()

    var mSpeechEvaluatorController: PhonicsSpeechEvaluatorController? = null
    private fun initSpeechEvaluatorController(view: View) {
        // The evaluate texts are the words of datas in order, so an evaluation index matches
        // currentIndex, as showMicPhone(currentIndex) relies on. The context must be a
        // LifecycleOwner or both casts throw.
        mSpeechEvaluatorController = PhonicsSpeechEvaluatorController.Builder()
            .setViews(context, score_lottie, view as ConstraintLayout)
            .setStatusListener(SpeechEvaluatorCallback(this))
            .setUnit(bean.unitId, mCommonResourceData.markAudio)
            .bindLifecycle(context, context as LifecycleOwner)
            .setRecordView(microphone, 8)
            .setEvaluateTexts(datas.map {
                it.word
            })
            .build() as PhonicsSpeechEvaluatorController
    }

    override fun configView(view: View) {
        setBackgroundColor(resources.getColor(R.color.transparent))
        kp_finger.setBackgroundResource(R.mipmap.phs_finger_left_level2)
        // Built only once, so a later configView call keeps the same evaluator and its scores.
        if (mSpeechEvaluatorController == null) {
            initSpeechEvaluatorController(view)
        }
        // The whole card sequence starts one second after the view is configured.
        ObservableNone().delayTask(context as LifecycleOwner, 1000) {
            initAnimation()
        }
    }

    private fun initAnimation() {
        img_back.setOnClickListener(PressBackClickListener(executor))
        show_card.setAnimationType(1)
        close_btn.setOnClickListener(CloseButtonClickListener(executor, this))
        // The word split is set before the card becomes visible, so the scale-in already shows it.
        handleSpecialWord()
        show_card.setCardImage(datas[currentIndex].imageFile)
        show_card.setToBackground()
        show_card.visibility = View.VISIBLE
        // Scale and alpha start from 0, which also clears the 0.15 scale left by a previous
        // fly-to-bag or the 0 left by a close.
        val scaleX = ObjectAnimator.ofFloat(show_card, "scaleX", 0.0f, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(show_card, "scaleY", 0.0f, 1.0f)
        val alpha = ObjectAnimator.ofFloat(show_card, "alpha", 0.0f, 1.0f)
        AnimatorSet().apply {
            playTogether(alpha, scaleX, scaleY)
            duration = 500
            // Chains to the flip, then showReadAnimation, then the guide audio and
            // playWordAnimation.
            doOnEnd(ShowAnimationEndAction(executor, this@PhonicsFindCardView))
            executor.startAnimation(this)
        }
        executor.playQueue(listOf("_phs_find_card_card_scale_big"))
    }

    private fun handleSpecialWord() {
        val plate = bean.plate
        val word = datas[currentIndex].word
        when {
            level4Filter.contains(plate) -> {
                // With plate "ee" and word "tree", index is 2, giving "tr" + "ee"; with "ea" and
                // "eat", index is 0, giving "ea" + "t".
                val index = word.indexOf(plate)
                if (index == 0) {
                    show_card.setWord(
                        plate,
                        word.substring(plate.length, word.length)
                    )
                } else {
                    show_card.setWord(
                        word.substring(0, index),
                        word.substring(index, word.length)
                    )
                }
            }

            plate == "tch" || plate == "ck" || plate == "ng" || plate == "ai"
                    || word == "path" || word == "cloth"
            -> {
                // The cut is at length minus plate length minus one: "duck" with "ck" is 4 - 2 - 1
                // = 1, giving "d" + "uck".
                show_card.setWord(
                    word.substring(0, word.length - plate.length - 1),
                    word.substring(word.length - plate.length - 1, word.length)
                )
            }

            plate == "ay" -> {
                show_card.setWord(word.replace(plate, ""), plate)
            }

            else -> {
                // The first occurrence of plate is removed from the word, so "church" with "ch"
                // gives "ch" + "urch".
                show_card.setWord(plate, word.replaceFirst(plate, ""))
            }
        }
    }

    // Reverse of the show animation; the card shrinks to nothing and fades, then
    // ErrorAnimationEndAction closes with false.
    private fun showErrorAnimation() {
        var scaleX = ObjectAnimator.ofFloat(show_card, "scaleX", 1.0f, 0.0f)
        var scaleY = ObjectAnimator.ofFloat(show_card, "scaleY", 1.0f, 0.0f)
        val alpha = ObjectAnimator.ofFloat(show_card, "alpha", 1.0f, 0.0f)
        AnimatorSet().apply {
            playTogether(alpha, scaleX, scaleY)
            duration = 500
            doOnEnd(ErrorAnimationEndAction(this@PhonicsFindCardView))
            executor.startAnimation(this)
        }
        executor.playQueue(listOf("_phs_find_card_card_scale_small"))
    }

    private fun showReadAnimation() {
        // The card dips to 0.6 and ends at 1.2, the scale playWordAnimation uses to place the
        // close button.
        var scaleX = ObjectAnimator.ofFloat(show_card, "scaleX", 1.0f, 0.6f, 1.2f)
        var scaleY = ObjectAnimator.ofFloat(show_card, "scaleY", 1.0f, 0.6f, 1.2f)
        AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 800
            doOnEnd(ReadAnimationEndAction(executor, this@PhonicsFindCardView))
            executor.startAnimation(this)
        }
        executor.playQueue(listOf("_phs_find_card_card_scale_big"))
    }

    private fun playWordAnimation() {
        //初始化Close按钮的位置
        close_btn.translationX = show_card.width * (show_card.scaleX - 1.0f)
        // With a 400 by 500 card at scale 1.2, the button moves 400 * 0.2 = 80 right and 500 * (1
        // - 1.2) = -100, so 100 up.
        close_btn.translationY = show_card.height * (1.0f - show_card.scaleY)
        close_btn.visibility = View.VISIBLE

        // Tapping the speaker does nothing while the word plays; PlayWordAnimationAction sets it
        // again afterwards.
        show_card.speakerClickCallback = null

        show_card.playVoiceAnimation()
        executor.playQueue(listOf(datas[currentIndex].audioFile))
        // PlayWordAnimationAction runs when the word animation ends.
        var animators = show_card.getWordAnimation(longArrayOf(650, 850, 1500), PlayWordAnimationAction(this))
        executor.startAnimation(animators)
    }

    private fun showFinishAnimation() {
        // True when this card id was already collected; only new cards open the bag and get
        // recorded.
        val find = checkWordCardCollection(datas[currentIndex].id)
        val loc = card_bag.getLocationInWindow()
        if (!find) {
            // For a bag at (100, 600) sized 200 by 150, a new card aims at (150, 650) and a
            // collected one at (500, 650).
            loc[0] = loc[0] + card_bag.width / 4
            loc[1] = loc[1] + card_bag.height / 3
        } else {
            loc[0] = loc[0] + card_bag.width * 2
            loc[1] = loc[1] + card_bag.height / 3
        }

        // 扣除卡片缩小到 0.15 后两侧留出的空白
        val finalLeftOffset = loc[0] - show_card.x - show_card.width * (1 - 0.15f) / 2
        // Scaling keeps the card's centre, so a 400 wide card at 0.15 sits 400 * 0.85 / 2 = 170 in
        // from its unscaled left edge.
        val finalTopOffset = loc[1] - show_card.y - show_card.height * (1 - 0.15f) / 2

        // The offsets are fixed here and applied each frame by CardTranslationListener in step
        // with the shrink.
        val translationAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener(
                CardTranslationListener(
                    finalLeftOffset,
                    finalTopOffset,
                    this@PhonicsFindCardView
                )
            )
        }
        val scaleX = ObjectAnimator.ofFloat(show_card, "scaleX", 1.0f, 0.15f)
        val scaleY = ObjectAnimator.ofFloat(show_card, "scaleY", 1.0f, 0.15f)

        AnimatorSet().apply {
            duration = 1000
            playTogether(translationAnim, scaleX, scaleY)
            addListener(FinishAnimationListener(find, this@PhonicsFindCardView))
            // Both branches start the same set; only a new card also opens the bag.
            if (!find) {
                showCardBag()
                executor.startAnimation(this)
            } else {
                executor.startAnimation(this)
            }
        }
    }

    // Linear scan of the collected ids; an empty list gives false.
    private fun checkWordCardCollection(cardId: Int): Boolean {
        collectedWordCardIdList.forEach {
            if (it == cardId) return true
        }
        return false
    }

    private fun showCardBag(callback: () -> Unit = EmptyAction) {
        card_bag.visibility = View.VISIBLE
        card_bag.speed = 0.7f
        // Plays only frames 0 to 30 at 0.7 speed.
        card_bag.setMinAndMaxFrame(0, 30)
        card_bag.addAnimatorListener(object :
            AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                callback()
                // The listener removes itself after one end, so repeated calls do not stack
                // listeners on card_bag.
                card_bag.removeAnimatorListener(this)
            }
        })
        executor.startLottieAnimation(card_bag)
        executor.playQueue(listOf("_phs_find_card_fly_to_bag"))
    }

    private fun hideCardBag() {
        // The bag stays open for 500 ms after the card lands, then HideCardBagAction hides it.
        ObservableNone().delayTask(context as LifecycleOwner, 500, HideCardBagAction(this))
    }

    override fun onShowInAnimator(view: View?): Animator? {
        // With no view there is no show-in animator.
        if (view == null) return null
        return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).apply {
            duration = 1000
        }
    }

    override fun onShowOutAnimator(view: View?): Animator? {
        if (view == null) return null
        return ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).apply {
            duration = 1000
        }
    }

    // Host-side services for audio, animation, navigation and card reporting. playQueue takes
    // optional listeners for a failed and a finished queue.
    interface ExecutorProxy {
        fun playQueue(
            list: List<String>,
            errorListener: (() -> Unit)? = null,
            endListener: (() -> Unit)? = null
        )

        fun playBGM()
        fun startLoopPrompt(vararg paths: String, delay: Long)
        fun stopLoopPrompt()
        fun startAnimation(animator: Animator)
        fun pressBack()
        fun postCardInfo(id: Int)
        fun startLottieAnimation(lottieView: LottieAnimationView)
    }

    /** 返回键：询问是否退出游戏 */
    class PressBackClickListener(private val executor: ExecutorProxy) : OnClickListener {
        override fun onClick(v: View?) = executor.pressBack()
    }

    /** 关闭卡片：不再读这张卡，卡片缩小消失 */
    class CloseButtonClickListener(private val executor: ExecutorProxy, private val view: PhonicsFindCardView) : OnClickListener {
        override fun onClick(v: View?) {
            // Removing the listener stops a second tap from running the close sequence and
            // answering the result twice.
            view.close_btn.setOnClickListener(null)
            executor.stopLoopPrompt()
            view.mSpeechEvaluatorController?.stopEvaluating()
            view.microphone.hide()
            view.showErrorAnimation()
        }
    }

    /** 卡片出现后翻到正面，再放大准备朗读 */
    class ShowAnimationEndAction(private val executor: ExecutorProxy, private val view: PhonicsFindCardView) : (Animator) -> Unit {
        override fun invoke(animator: Animator) {
            // The flip animation calls showReadAnimation when it completes.
            executor.startAnimation(view.show_card.getCardRotationAnimation { view.showReadAnimation() })
        }
    }

    /** 引导音后播放单词和单词动画 */
    class ReadAnimationEndAction(private val executor: ExecutorProxy, private val view: PhonicsFindCardView) : (Animator) -> Unit {
        override fun invoke(animator: Animator) {
            val next = { view.playWordAnimation() }
            // The same step runs whether the guide audio fails or finishes, so the round never
            // stalls on audio.
            executor.playQueue(listOf(view.bean.guideAudioEnglishUrl), next, next)
        }
    }

    /** 单词动画结束：可点喇叭重听，麦克风出现，循环提示跟读 */
    class PlayWordAnimationAction(private val view: PhonicsFindCardView) : () -> Unit {
        override fun invoke() {
            val audio = view.datas[view.currentIndex].audioFile
            view.show_card.pauseVoiceAnimation()
            // The word's audio is read once, so the speaker replays this card's word.
            view.show_card.speakerClickCallback = { view.executor.playQueue(listOf(audio)) }
            view.kp_finger.visibility = View.VISIBLE
            view.mSpeechEvaluatorController?.showMicPhone(view.currentIndex)
            // The read prompt repeats every 8000 ms until onStartEvaluate or the close button
            // stops it.
            view.executor.startLoopPrompt(view.bean.testingReadUrl1, delay = 8000)
        }
    }

    /** 评测回调：读完(通过或读了两次)的卡片飞进卡包，第一次没通过的再听一遍再读 */
    class SpeechEvaluatorCallback(private val view: PhonicsFindCardView) : PhonicsSpeechEvaluatorController.PhonicsSpeechEvaluatorStatus {
        override fun onStartEvaluate(evaluateContent: String) {
            view.executor.stopLoopPrompt()
            view.kp_finger.visibility = View.GONE
        }

        override fun onScoreStartShow(mEvaluationIndex: Int, score: Int, gradeIsPassed: Boolean, currentContentIsPass: Boolean) {
            view.microphone.hide()
        }

        override fun onReEvaluation(evaluateIndex: Int, evaluateContent: String) {
            // The word is replayed, then evaluation restarts whether playback fails or ends.
            val again: () -> Unit = { view.mSpeechEvaluatorController?.reEvaluate() }
            view.executor.playQueue(listOf(view.datas[view.currentIndex].audioFile), again, again)
        }

        override fun onCurrentEvaluationPassed(mEvaluationIndex: Int, score: Int, isPassed: Boolean) {
            // Hiding the close button keeps the close sequence from starting while the card flies
            // to the bag.
            view.close_btn.visibility = View.INVISIBLE
            view.showFinishAnimation()
        }
    }

    /** 卡片飞向卡包的位移 */
    class CardTranslationListener(private val left: Float, private val top: Float, private val view: PhonicsFindCardView) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // Translation grows with the animated fraction, so halfway through the card has moved
            // half of each offset.
            view.show_card.translationX = left * animation.animatedFraction
            view.show_card.translationY = top * animation.animatedFraction
        }
    }

    /** 卡片进了卡包：新卡记入卡包，回答Flutter，准备下一张 */
    class FinishAnimationListener(private val find: Boolean, private val view: PhonicsFindCardView) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Read before currentIndex++ so the id belongs to the card that just landed.
            val id = view.datas[view.currentIndex].id
            if (!find) {
                view.collectedWordCardIdList.add(id)
                view.executor.postCardInfo(id)
                view.hideCardBag()
            }
            // Advanced before closeCard so the next round shows the next word.
            view.currentIndex++
            view.closeCard(true)
        }
    }

    /** 关闭的卡片消失后回答Flutter，下次再读这张 */
    class ErrorAnimationEndAction(private val view: PhonicsFindCardView) : (Animator) -> Unit {
        /**
         * currentIndex is left as is, so the same card returns next round.
         */
        override fun invoke(animator: Animator) = view.closeCard(false)
    }

    class HideCardBagAction(private val view: PhonicsFindCardView) : () -> Unit {
        override fun invoke() {
            view.card_bag.visibility = View.INVISIBLE
        }
    }

    /** The card goes away, the page gets READ and its music back. */
    private fun closeCard(read: Boolean) {
        show_card.visibility = View.INVISIBLE
        // Clears the offset left by the fly-to-bag animation; scale and alpha are reset by the
        // next scale-in.
        show_card.translationX = 0f
        show_card.translationY = 0f
        // Answers with true when the card was read and false when it was closed.
        result.success(read)
        dismiss()
        executor.playBGM()
    }

}
