/*
 * Runs a word-collecting round game: each round shows three picture and word options, one correct
 * word from wordList and two distractors taken in pairs from errorWords, and the player taps a
 * picture. A right tap fades the other options, plays the animal's happy and run Lottie segments,
 * and scrolls the background; when the scroll ends, currentIndex advances to the next round. A
 * wrong tap dismisses that option, marks the round wrong in errorArray, plays a cry sequence and
 * then re-prompts. The shared state is currentIndex, which picks the word, the distractor pair and
 * the animalPoint row, together with the clickable gate. After the last round the animal runs off
 * screen and the percentage score is submitted.
 */
package com.evdanix.module_phonics.word.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieCompositionFactory
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.FileUtils
import com.evdanix.module_library.utils.GlideUtil
import com.evdanix.module_library.utils.extensions.doOnEnd
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_library.widget.TypefaceTextView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.word.bean.Word
import com.evdanix.module_phonics.word.bean.WordPlayCollectBean
import com.evdanix.module_phonics.word.model.WordPlayCollectModel
import com.evdanix.module_phonics.word.widget.HorizontalLongImageView
import android.graphics.Point
import java.util.Collections
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**学单词——单词收集 */
class WordPlayCollectActivity : PhonicsBaseActivity<WordPlayCollectModel>() {

    /**
     * The three text panels are index-matched with wordPicViews and randomList, so option position
     * 0..2 means the same slot in all three lists.
     */
    private val wordViews by lazy {
        listOf(
            findViewById<TypefaceTextView>(R.id.word_play_word_panel1),
            findViewById<TypefaceTextView>(R.id.word_play_word_panel2),
            findViewById<TypefaceTextView>(R.id.word_play_word_panel3)
        )
    }
    private val wordPicViews by lazy {
        listOf(
            findViewById<AppCompatImageView>(R.id.word_play_word_pic1),
            findViewById<AppCompatImageView>(R.id.word_play_word_pic2),
            findViewById<AppCompatImageView>(R.id.word_play_word_pic3)
        )
    }
    /**
     * Two players let word readings and sound effects overlap: wordPlayer carries readings and the
     * cry sequence, audioPlayer carries guide audio and effects; both are released in onDestroy.
     */
    val wordPlayer by lazy { QueuedMediaPlayer(null) }
    val audioPlayer by lazy { QueuedMediaPlayer(null) }
    private lateinit var mDataList: WordPlayCollectBean //数据
    /**
     * Indexes wordList and errorArray, picks the animalPoint row, and selects distractors at
     * errorWords[2 * currentIndex] and [2 * currentIndex + 1].
     */
    private var currentIndex = 0 //当前第几个
    /**
     * Taps are ignored while false; it is cleared on every accepted tap and set true again only
     * after the prompt audio or the wrong-answer recovery finishes.
     */
    private var clickable = false //是否能点击
    private val wordUrls = mutableListOf<String>() //图片url
    /**
     * Starts all true and is set false on any wrong tap in a round, so a round counts as correct
     * only if it had no wrong tap.
     */
    private lateinit var errorArray: Array<Boolean> //第几关的对错
    /**
     * Holds the current round's three options in display order; choiceWord and readWordInTurn
     * index it by slot position.
     */
    private val randomList = mutableListOf<Word>() //随机数组
    private val wordList = mutableListOf<Word>() //单词数组
    /**
     * animalPoint rows are indexed by round and hold frame ranges as (min, max) built from
     * multiples of FRAME; for example, row 0 segment 1 spans frames 75..224. Segment indexes as
     * used below are 0 wait, 1 cry, 2 and 3 happy, 4 run, 5 stop; the third row has no segment 5.
     */
    private val FRAME = 25 //帧
    //小动物动作
    private val animalPoint = listOf(
        listOf(
            Point(0, FRAME * 3 - 1),
            Point(FRAME * 3, FRAME * 9 - 1),
            Point(FRAME * 9, FRAME * 15 - 1),
            Point(FRAME * 15, FRAME * 15 + 15),
            Point(FRAME * 15 + 15, FRAME * 18 - 15),
            Point(FRAME * 18 - 15, FRAME * 18)
        ),
        listOf(
            Point(FRAME * 18, FRAME * 21 - 1),
            Point(FRAME * 21, FRAME * 27 - 1),
            Point(FRAME * 27, FRAME * 33 - 1),
            Point(FRAME * 33, FRAME * 33 + 15),
            Point(FRAME * 33 + 15, FRAME * 36 - 15),
            Point(FRAME * 36 - 15, FRAME * 36)
        ),
        listOf(
            Point(FRAME * 36, FRAME * 39 - 1),
            Point(FRAME * 39, FRAME * 45 - 1),
            Point(FRAME * 45, FRAME * 51 - 1),
            Point(FRAME * 51, FRAME * 51 + 15),
            Point(FRAME * 51 + 15, FRAME * 57)
        )
    )

    /**
     * Filled from the intent in doCreate and passed into the resource request.
     */
    var template = ""
    override fun getResourceInfo(): PhonicsResourceInfo {
        // Levels 0 and 1 request resource level 3, levels 2 to 4 request 9, and any other level
        // falls back to 3.
        val resourceLevel = when (getLevel()) {
            0 -> 3
            1 -> 3
            2 -> 9
            3 -> 9
            4 -> 9
            else -> 3
        }
        return PhonicsResourceInfo(getFrom(), resourceLevel, template, WordPlayCollectBean::class.java)
    }

    /**
     * The view setup runs only after the resource data has been stored and shuffled, because
     * initView reads mDataList and wordList.
     */
    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        initResource(data) { initView() }
    }

    /**
     * Copies each word into wordList and its picture URL into wordUrls, resets and shuffles the
     * distractors, then sizes errorArray to the word count before the callback runs.
     */
    private fun initResource(data: PhonicsResourceData, endListener: () -> Unit) {
        this.mDataList = data as WordPlayCollectBean
        data.words.forEach {
            wordUrls.add(it.wordUrl)
            wordList.add(it.copy())
        }
        // Clears dismiss flags so that every distractor starts the game as a readable option.
        data.errorWords.forEach { it.dismiss = false }
        Collections.shuffle(data.errorWords)//打乱数据
        Collections.shuffle(wordList)//打乱数据
        // Every round begins as correct until a wrong tap flips it.
        errorArray = Array(wordList.size) { true }//生成数据
        findViewById<HorizontalLongImageView>(R.id.word_play_bg).setBackgroundImage(data.topBack3Url)
        //小动物初始动作
        findViewById<SimpleLottieAnimationView>(R.id.word_play_animal).setAnimationFromLocalFile(data.allMotionUrl)
        endListener()
    }

    override fun setModel(): DoAttach<WordPlayCollectModel> {
        return WordPlayCollectModelConfig()
    }

    override fun doCreate() {
        template = intent.getStringExtra(TEMPLATE) ?: ""//获取模板标记
    }

    /**
     * Only the three pictures get click handling; the text panels are display only.
     */
    private fun initView() {
        setOnClickListener(this, findViewById<AppCompatImageView>(R.id.word_play_word_pic1),
            findViewById<AppCompatImageView>(R.id.word_play_word_pic2),
            findViewById<AppCompatImageView>(R.id.word_play_word_pic3)
        )
        showCurrentWord()
        val audios = LinkedList<Any>()
        audios.add(mDataList.guideAudioUrl)
        audios.add(mDataList.chooseLetterUrl)
        // The word audio is added only above level 1; in contrast, the repeating prompt below adds
        // it for every level except 1, so level 0 hears the word only in the later prompt.
        if (getLevel() > 1) audios.add(wordList[currentIndex].wordAudioUrl) //第二关以上加了单词
        // Taps stay disabled until the whole intro queue has finished, and the repeating prompt
        // starts only then.
        playAudioInTurn(audios) {
            clickable = true
            playPromptWordChoiceAudio()
        }
        // The wait segment loops while the intro audio plays.
        playAnimalWait()
    }

    private fun playAnimalWait() {
        //小动物初始动作
        playAnimalLottie(currentIndex, 0, true)
    }

    //播放小动物哭
    private fun playAnimalCry(callback: () -> Unit = {}) {
        // Queues the error sound, the cry, the choose-letter prompt and, above level 1, the word
        // on wordPlayer; the callback is tied to the end of Lottie segment 1, not to this audio.
        getAvLifecycleManager().playAudio(wordPlayer) {
            val audios = LinkedList<Any>()
            audios.add(R.raw.phs_error_choice_ahooo)
            audios.add(R.raw.phs_word_play_collect_animal_cry)
            audios.add(mDataList.chooseLetterUrl)
            if (getLevel() > 1) audios.add(wordList[currentIndex].wordAudioUrl)
            enqueue(audios)
        }
        //小动物状态切换
        playAnimalLottie(currentIndex, 1, false, callback)
    }

    //小动物很兴奋
    private fun playAnimalHappy(callback: () -> Unit = {}) {
        // Chains happy segments 2 and then 3 before the callback, while the run sound plays
        // alongside on audioPlayer.
        playAnimalLottie(currentIndex, 2, false) {
            playAnimalLottie(currentIndex, 3, false, callback)
        }
        getAvLifecycleManager().playAudio(audioPlayer) {
            playRawResource(R.raw.phs_word_play_collect_animal_run)
        }
    }

    /**
     * Loops segment 4 until another segment replaces it; the repeating run sound goes through the
     * same loop prompt that the background's end listener stops.
     */
    private fun playAnimalRun() {
        //小动物跑动
        playAnimalLottie(currentIndex, 4, true)
        //播放跑动音效
        playPromptAnimalRunAudio()
    }

    //小动物停下
    private fun playAnimalStop(callback: () -> Unit) {
        // Called after currentIndex has been incremented, so it uses the previous row; after round
        // 0 finishes, currentIndex is 1 and this plays row 0, segment 5.
        playAnimalLottie(currentIndex - 1, 5, false, callback)
    }

    /**
     * 小动物操作lottie帧动画
     * @param i 第几个单词
     * @param j lottie的第几段
     * @param loop 是否循环
     * @param endListener 结束回调
     */
    private fun playAnimalLottie(i: Int, j: Int, loop: Boolean, endListener: () -> Unit = {}) {
        // x is used as the minimum frame and y as the maximum frame of the segment.
        findViewById<SimpleLottieAnimationView>(R.id.word_play_animal).setMinAndMaxFrame(animalPoint[i][j].x, animalPoint[i][j].y)
        // A repeat count of -1 loops without end; 0 plays the segment once.
        findViewById<SimpleLottieAnimationView>(R.id.word_play_animal).repeatCount = if (loop) -1 else 0
        // The listener removes itself on its first end, so the callback runs once and later
        // segments don't trigger it again.
        findViewById<SimpleLottieAnimationView>(R.id.word_play_animal).addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                findViewById<SimpleLottieAnimationView>(R.id.word_play_animal).removeAnimatorListener(this)
                endListener()
            }
        })
        getAvLifecycleManager().startLottieAnimation(findViewById<SimpleLottieAnimationView>(R.id.word_play_animal))
    }

    private fun playPromptAnimalRunAudio() {
        getLoopPlayPrompt().setAudios(R.raw.phs_word_play_collect_animal_run)
        getLoopPlayPrompt().mDuration = 10
        getLoopPlayPrompt().start(10)
    }

    /**
     * 提示点击音效
     * 第一关只读字母部分
     * 第二关开始才读单词
     * @param delay 延时
     */
    private fun playPromptWordChoiceAudio(delay: Long = 3000L) {
        // Level 1 repeats only the choose-letter prompt; every other level appends the current
        // word's audio.
        getLoopPlayPrompt().setAudios(*if (getLevel() == 1) {
            arrayOf(
                mDataList.chooseLetterUrl
            )
        } else {
            arrayOf(
                mDataList.chooseLetterUrl, wordList[currentIndex].wordAudioUrl
            )
        })
        // Sets the gap between repeats; the first play waits for delay, which defaults to 3000 ms.
        getLoopPlayPrompt().mDuration = 3000L
        getLoopPlayPrompt().start(delay)
    }

    /**
     * The callback runs once the manager reports the queued audio has finished.
     */
    private fun playAudioInTurn(audios: LinkedList<Any>, callback: () -> Unit = {}) {
        getAvLifecycleManager().playAudio(audioPlayer, callback) {
            enqueue(audios)
        }
    }

    private fun showCurrentWord() {
        val allErrorWord = mDataList.errorWords
        // Returns without changing the options when either list has run out; with wordList of size
        // 3, errorWords needs 6 entries for every round to fill.
        if (currentIndex >= wordList.size || currentIndex * 2 >= allErrorWord.size) return
        randomList.clear()
        randomList.add(wordList[currentIndex])
        randomList.add(allErrorWord[currentIndex * 2])
        randomList.add(allErrorWord[currentIndex * 2 + 1])
        // Shuffling moves the correct word to a random slot, so the answer position differs
        // between rounds.
        randomList.shuffle() //乱序列
        // Restores the opacity and the enabled state, because the previous round faded its options
        // to alpha 0 and disabled them.
        wordViews.forEachIndexed { index, textView ->
            textView.isEnabled = true
            textView.alpha = 1f
            textView.text = randomList[index].word
        }
        //设置图片
        wordPicViews.forEachIndexed { index, it ->
            it.isEnabled = true
            it.alpha = 1f
            GlideUtil.loadImage(this@WordPlayCollectActivity, randomList[index].wordUrl, it)
        }
    }

    /**
     * 读一遍当前的单词选项
     */
    private fun readCurrentWord(callback: () -> Unit) {
        // Level 1 reads the remaining options aloud before the callback; every other level calls
        // it right away.
        if (currentIndex >= randomList.size) return
        when (getLevel()) {
            1 -> { //第一关多读一个
                readWordInTurn(0, callback)
            }
            2 -> {
                callback()
            }
            3 -> {
                callback()
            }
            else -> {
                callback()
            }
        }
    }

    private fun readWordInTurn(i: Int, function: () -> Unit) {
        // Recursion ends past the last option, which then calls function exactly once.
        if (i >= randomList.size) return function()
        //如果选项消失了直接跳过
        if (randomList[i].dismiss) return readWordInTurn(i + 1, function)
        //y轴放大，x轴放大
        val scaleX = ObjectAnimator.ofFloat(wordPicViews[i], "scaleX", 1f, 1.3f, 1f)
        // Each reading pulses the picture from 1 to 1.3 and back to 1 over 1200 ms; the next
        // option starts when the audio completes, not when the pulse ends.
        val scaleY = ObjectAnimator.ofFloat(wordPicViews[i], "scaleY", 1f, 1.3f, 1f)
        val set = AnimatorSet()
        set.playTogether(scaleX, scaleY)
        set.duration = 1200
        getAvLifecycleManager().startAnimation(set)
        //读单词，读完读下一个
        getAvLifecycleManager().playAudio(wordPlayer, { readWordInTurn(i + 1, function) }) {
            playPath(randomList[i].wordAudioUrl)
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        // Taps rejected by the base class's access check never reach choiceWord.
        if (!checkClickAccess()) return
        when (view?.id) {
            R.id.word_play_word_pic1 -> {
                choiceWord(0)
            }
            R.id.word_play_word_pic2 -> {
                choiceWord(1)
            }
            R.id.word_play_word_pic3 -> {
                choiceWord(2)
            }
        }
    }

    private fun choiceWord(position: Int) {
        val wordView = wordViews[position]
        val wordPic = wordPicViews[position]
        if (currentIndex >= wordList.size || !clickable) return
        // Pictures with visibility GONE are not accepted; faded options are already blocked
        // because they are disabled.
        if (wordPic.visibility == View.GONE) return//不可见时不可点击
        clickable = false
        // Stops the repeating prompt so it doesn't talk over the feedback.
        getLoopPlayPrompt().stop() //停止音效提示
        if (wordView !is TextView || wordView.text == wordList[currentIndex].word) { //  正确
            // A press effect shrinks the picture to 0.8 and back over 500 ms, and choiceRight runs
            // only when the effect ends.
            val scaleX = ObjectAnimator.ofFloat(wordPic, "scaleX", 1f, 0.8f, 1f)
            val scaleY = ObjectAnimator.ofFloat(wordPic, "scaleY", 1f, 0.8f, 1f)
            val set = AnimatorSet()
            set.playTogether(scaleX, scaleY)
            set.duration = 500
            set.doOnEnd {
                choiceRight(position)
            }
            getAvLifecycleManager().startAnimation(set)
            //播放正确的音效
            audioPlayer.playPath(wordList[currentIndex].wordAudioUrl)
            wordPlayer.playRawResource(R.raw.phs_word_play_collect_picture_click)
        } else { //错误
            // Every option whose text matches the tapped one is flagged, so the level-1 re-read
            // skips it.
            for (it in randomList) {
                if (it.word == wordView.text) {
                    it.dismiss = true
                }
            }
            // Fades and disables the wrong picture and its text, so that slot no longer takes taps
            // this round.
            playShowOrDismissAnimation(wordView, wordPic)
            //选择错误音效
            audioPlayer.playRawResource(R.raw.phs_word_play_collect_choose_error)
            // After the cry segment ends, the wait loop restarts, the remaining options are read,
            // and only then are taps re-enabled and the prompt restarted.
            playAnimalCry {
                playAnimalWait()
                readCurrentWord {
                    clickable = true
                    playPromptWordChoiceAudio()
                }
            }
            // The round stays marked wrong even if the player later picks the right option.
            errorArray[currentIndex] = false
        }
    }

    /**
     * Fades the other two option pairs first, then plays the happy segments, then fades the chosen
     * pair while the run starts and the background scrolls.
     */
    private fun choiceRight(position: Int) {
        val wordView = wordViews[position]
        val wordPic = wordPicViews[position]
        val viewList = arrayListOf<View>()
        wordViews.indices.forEach {
            if (it != position) {
                viewList.add(wordViews[it])
                viewList.add(wordPicViews[it])
            }
        }
        val views = viewList.toTypedArray()
        playShowOrDismissAnimation(*views) {
            //小动物出发
            playAnimalHappy {
                playShowOrDismissAnimation(wordView, wordPic)
                playAnimalRun()
                animalRunAndShowNext()
            }
        }
    }

    private fun animalRunAndShowNext() {
        //背景板移动
        findViewById<HorizontalLongImageView>(R.id.word_play_bg).startScrollLeft(0.5f, 100)
        // The listener fires when the scroll finishes: it stops the run sound and advances the
        // round, or starts the finish when no words remain.
        findViewById<HorizontalLongImageView>(R.id.word_play_bg).endListener = {
            getLoopPlayPrompt().stop()
            currentIndex++
            if (currentIndex < wordList.size) {
                showCurrentWord()
                // Taps and the prompt return only after the stop segment finishes and the wait
                // loop is back.
                playAnimalStop {
                    playAnimalWait()
                    clickable = true
                    playPromptWordChoiceAudio()
                }
            } else {
                animalArrived()
            }
        }
    }

    /**
     * Parses the end animation from the local file and starts loading the static back4 picture on
     * the IO dispatcher while the animal runs.
     */
    private fun animalArrived() {
        //小动物到达目的地
        LottieCompositionFactory.fromJsonString(FileUtils.readFile(mDataList.endMotionUrl), null).addListener { lottieComposition ->
            findViewById<SimpleLottieAnimationView>(R.id.word_play_end_lottie).setComposition(lottieComposition)
        }
        var background: Bitmap? = null
        launch(Dispatchers.IO) {
            //获取静态图片
            background = GlideUtil.loadBitmapRaw(this@WordPlayCollectActivity, mDataList.back4Url)
        }
        //小动物跑到右边
        val animator = ObjectAnimator.ofFloat(findViewById<SimpleLottieAnimationView>(R.id.word_play_animal), "translationX", 0f, (findViewById<ConstraintLayout>(R.id.word_play_layout).right - findViewById<SimpleLottieAnimationView>(R.id.word_play_animal).left).toFloat())
        animator.duration = 3500
        animator.doOnEnd {
            // If the picture has not loaded by the time the run ends, the layout keeps its current
            // background.
            background?.let {
                findViewById<ConstraintLayout>(R.id.word_play_layout).background = BitmapDrawable(resources, it)
            }
            toNextPage()
        }
        getAvLifecycleManager().startAnimation(animator)
    }

    private fun toNextPage() {
        // The percentage score and the star count are computed before submitting, and the result
        // dialog is shown from the submit callback.
        val countData = (calculateMark())
        val allStar = mDataList.maxStar
        val star = countStar(allStar)
        submitStudyInfo(mDataList.unitId, 0, star, "", countData) {
            showPlayScoreSettlementDialog(it, FinishAndNavigateAction(this))
        }
    }

    private fun calculateMark(): Int {
        var rightAnswerCount = 0f
        errorArray.forEach { if (it) rightAnswerCount++ }
        // Returns the share of rounds with no wrong tap, truncated; with 3 rounds and one wrong, 2
        // / 3 * 100 = 66.67 gives 66, and an empty array gives NaN, which toInt turns into 0.
        return (rightAnswerCount / (errorArray.size) * 100).toInt()
    }

    private fun playShowOrDismissAnimation(vararg views: View, listener: () -> Unit = {}) {
        //将可见的视图渐隐
        val set = AnimatorSet()
        val anims = mutableListOf<Animator>()
        views.forEach {
            // Views already at alpha 0 are not animated again, but all passed views are still
            // disabled at the end.
            if (it.alpha != 0f) {
                anims.add(ObjectAnimator.ofFloat(it, "alpha", 1f, 0f))
            }
        }
        set.playTogether(anims)
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Skips disabling the views and running the listener once the activity is dead.
                if (isActivityDead) return
                views.forEach { it.isEnabled = false }
                listener()
            }
        })
        set.duration = 500
        getAvLifecycleManager().startAnimation(set)
    }

    /**
     * Releases both players and the scrolling background view along with the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        wordPlayer.release()
        audioPlayer.release()
        findViewById<HorizontalLongImageView>(R.id.word_play_bg).release()
    }

    companion object {
        /**
         * Puts the source under "from", the template under TEMPLATE and the level under "Level".
         */
        fun skipTo(context: Context, from: String, level: Int, template: String) {
            val intent = Intent(context, WordPlayCollectActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra(TEMPLATE, template)
            intent.putExtra("Level", level)
            context.startActivity(intent)
        }

        /**
         * The same key is read back in doCreate.
         */
        const val TEMPLATE = "template"
    }


}
