/*
 * Runs a read-aloud exercise that shows one word at a time and scores the child's pronunciation
 * before moving to the next. Once resource data arrives and recording and storage permissions are
 * granted, it shows the first word, builds the speech evaluator and plays a guide chain: Chinese
 * guide, then word audio, then English guide, then a looping word prompt with recording enabled.
 * Each passed word advances wordIndex, grows a progress light and cross-fades the next word into
 * the other of two image/text slots. After the last word it submits the totals and shows the score
 * dialog. wordIndex and imageIndex are shared by all of these callbacks.
 */
package com.evdanix.module_phonics.word.view

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.manager.playAudio
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.widget.LibRecordView
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_library.widget.TypefaceTextView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.controller.PhonicsSpeechEvaluatorController
import com.evdanix.module_phonics.letter_more.view.ForeignTeacherActivity
import com.evdanix.module_phonics.word.model.WordReadModel
import com.evdanix.module_phonics.word.bean.NaturalSpellWordDtoLists
import com.evdanix.module_phonics.word.bean.WordLearnBean
import io.reactivex.functions.Consumer
import kotlin.math.max

class WordReadActivity : PhonicsBaseActivity<WordReadModel>() {
    /**
     * One player is shared by every guide, word and light sound, so a new playAudio call on it
     * follows whatever is already queued or playing.
     */
    private val wordPlayer by lazy { QueuedMediaPlayer(null) }
    /**
     * Lazy so the lookup runs after the layout is attached; indexes 0 and 1 are the two slots that
     * imageIndex alternates between.
     */
    private val imageViews by lazy {
        listOf(
            findViewById<SimpleLottieAnimationView>(R.id.word_read_lottie_img1),
            findViewById<SimpleLottieAnimationView>(R.id.word_read_lottie_img2)
        )
    }
    private val textViews by lazy {
        listOf(
            findViewById<TypefaceTextView>(R.id.word_read_word1),
            findViewById<TypefaceTextView>(R.id.word_read_word2)
        )
    }

    companion object {
        /**
         * Carries the source under the key "from" and the level under "Level".
         */
        fun skipTo(context: Context, from: String, level: Int) {
            val intent = Intent(context, WordReadActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("Level", level)
            context.startActivity(intent)
        }
    }

    private lateinit var wordData: WordLearnBean
    private lateinit var wordLists: List<NaturalSpellWordDtoLists>
    /**
     * Count of words passed so far and the index of the word now shown; only nextWord increases
     * it.
     */
    private var wordIndex = 0
    /**
     * Slot (0 or 1) holding the visible word, in both imageViews and textViews.
     */
    private var imageIndex = 0
    private lateinit var speechController: PhonicsSpeechEvaluatorController
    /**
     * Raw display words, kept index-aligned with wordLists.
     */
    private val words = mutableListOf<String>()
    /**
     * Shared across word switches; its end listener starts the English guide for the word just
     * faded in.
     */
    private val switchAnimator = ObjectAnimator.ofFloat(0f, 1f)
    /**
     * Valid only after initSpeechController has run, since the field is lateinit.
     */
    fun getSpeechEvaluatorController(): PhonicsSpeechEvaluatorController? {
        return speechController
    }

    override fun getResourceInfo(): PhonicsResourceInfo = PhonicsResourceInfo(
        getFrom(), 3,
        "read", WordLearnBean::class.java
    )

    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        wordData = (data as WordLearnBean)
        // apply returns the list itself, so wordLists and words are filled in the same order and
        // an index means the same word in both.
        this.wordLists = data.naturalSpellWordDtoLists.apply { this.forEach { words.add(it.word) } }
        obtainPermission(
            Consumer<Boolean> {
                // The UI, the evaluator and the audio chain start only after permission is
                // granted; a refusal closes the screen.
                if (it) {
                    renderCurrentWord()
                    initSpeechController()
                    playChineseGuide()
                } else {
                    finish()
                }
            }, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    private fun initSpeechController() {
        // Evaluation texts replace every "_" with getFrom(), for example "_at" with from "c"
        // becomes "cat". The screen still shows the raw word with its underscore.
        val originWords = mutableListOf<String>().apply { words.forEach { add(it.replace("_",getFrom())) } }
        speechController = PhonicsSpeechEvaluatorController.Builder().setViews(
            this@WordReadActivity,
            findViewById(R.id.word_read_lottie_score), findViewById(R.id.constraintRoot)
        ).setStatusListener(object :
                PhonicsSpeechEvaluatorController.PhonicsSpeechEvaluatorStatus {
                override fun onReEvaluation(
                    evaluateIndex: Int,
                    evaluateContent: String
                ) {
                    // A retry replays the English guide, which also stops evaluation and the loop
                    // prompt.
                    playEnglishGuide()
                }

                override fun onCurrentEvaluationPassed(
                    mEvaluationIndex: Int,
                    score: Int,
                    isPassed: Boolean
                ) {
                    // wordIndex < words.size means some word is still unpassed, so the next one is
                    // cross-faded in. Otherwise the exercise is done and the results are
                    // submitted.
                    if (wordIndex < words.size) {
                        playSwitchAnimation()
                    } else {
                        val totalScore = speechController.totalScore()
                        val totalTime = speechController.totalTime()
                        // The player is released before submitting, so no more guide or prompt
                        // audio plays after the last word.
                        wordPlayer.release()
                        submitStudyInfo(
                            wordData.unitId,
                            findViewById<LibRecordView>(R.id.word_read_microphone).getCurrentOpenMouthCount(),
                            countStar(wordData.maxStar, totalTime),
                            mark = totalScore
                        ) {
                            // The dialog's next-chapter action opens the practice screen and
                            // closes this one.
                            showScoreSettlementDialog(it, {
                                ForeignTeacherActivity.skipTo(
                                    this@WordReadActivity,
                                    getFrom(),
                                    "practice"
                                )
                                finish()
                            }, nextChapterText = resources.getString(R.string.phs_next_chapter))
                        }
                    }
                }

                override fun onScoreStartShow(
                    mEvaluationIndex: Int,
                    score: Int,
                    gradeIsPassed: Boolean,
                    currentContentIsPass: Boolean
                ) {
                    // Advances only when this word passed; a failed word keeps the same index.
                    if (currentContentIsPass) {
                        nextWord()
                    }
                }

                override fun onStartEvaluate(evaluateContent: String) {
                    // Silences the looping word prompt so it does not play into the recording.
                    getLoopPlayPrompt().stop()
                }
            }).setUnit(
            wordData.unitId, getMCommonResourceL1Data().markAudio
        ).bindLifecycle(this, this).setEvaluateTexts(originWords).setRecordView(
            findViewById<LibRecordView>(R.id.word_read_microphone), 8
        ).build() as PhonicsSpeechEvaluatorController
    }

    override fun setModel(): DoAttach<WordReadModel> {
        return object : DoAttach<WordReadModel> {
            override fun getModelClass(): Class<out WordReadModel> {
                return WordReadModel::class.java
            }

            override fun getRootLayoutId(): Int {
                return R.layout.phs_activity_word_read_layout
            }

        }
    }

    /**
     * Shows the word at wordIndex in the current slot with no fade. It is used once, for the first
     * word.
     */
    private fun renderCurrentWord() {
        textViews[imageIndex].apply {
            text = getSpanWord(words[wordIndex])
        }
        imageViews[imageIndex].apply {
            setAnimationFromLocalFile(wordLists[wordIndex].wordUrl)
            playAnimation()
        }
        // This runs only from renderCurrentWord, so the end listener is attached once per render.
        initSwitchAnimator()
    }

    private fun initSwitchAnimator() {
        switchAnimator.apply {
            duration = 1500
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    playEnglishGuide()
                }
            })
        }
    }

    private fun playSwitchAnimation() {
        val oldImage = imageViews[imageIndex]
        val oldText = textViews[imageIndex]
        // toggle between the two image/text slots
        imageIndex = imageIndex xor 1
        val newImage = imageViews[imageIndex]
        val newText = textViews[imageIndex]
        // Loads the next word into the hidden slot before the fade. This relies on nextWord having
        // advanced wordIndex already.
        newImage.setAnimationFromLocalFile(wordLists[wordIndex].wordUrl)
        newText.text = getSpanWord(words[wordIndex])
        oldImage.cancelAnimation()
        newImage.playAnimation()
        switchAnimator.apply {
            // Clears the previous switch's listener, which still points at the old slot views.
            removeAllUpdateListeners()
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val progress = animation.animatedFraction
                    // The new slot stays hidden for the first 30% of the animation, then fades in
                    // linearly. At progress 0.3 its alpha is 0, at 0.65 it is 0.5, and at 1.0 it
                    // is 1.
                    newImage.alpha = max(0f, (progress - (1 - 0.7f)) / 0.7f)
                    newText.alpha = max(0f, (progress - (1 - 0.7f)) / 0.7f)
                    // The old slot fades out over the first 70%, reaching 0 at 1050 ms of the 1500
                    // ms. At progress 0.5 both slots sit near 0.29.
                    oldImage.alpha = max(0f, 1f - (progress / 0.7f))
                    oldText.alpha = max(0f, 1f - (progress / 0.7f))
                }
            })
            // Starting through the lifecycle manager lets it handle the animator with the screen's
            // lifecycle.
            getAvLifecycleManager().startAnimation(this)
        }
    }

    /**
     * Plays the Chinese guide. When it ends, the current word's audio plays while its text pulses
     * to 1.5x scale and back over one second, and the end of the word audio starts the English
     * guide.
     */
    private fun playChineseGuide() {
        getAvLifecycleManager().playAudio(wordPlayer, endListener = {
            getAvLifecycleManager().playAudio(wordPlayer, endListener = {
                playEnglishGuide()
            }, urlGenerator = {
                it.playPath(wordLists[wordIndex].wordAudioUrl)
            })
            getAvLifecycleManager().startAnimation(
                AnimatorSet().apply {
                    playTogether(
                        ObjectAnimator.ofFloat(textViews[imageIndex], "scaleX", 1f, 1.5f, 1f),
                        ObjectAnimator.ofFloat(textViews[imageIndex], "scaleY", 1f, 1.5f, 1f)
                    )
                    duration = 1000
                }
            )
        },urlGenerator = {
            it.playPath(getMCommonResourceL1Data().guideAudioChineseUrl)
        })
    }

    private fun playEnglishGuide() {
        speechController.apply {
            // Recording is switched off while the guide plays so the guide's own sound is not
            // evaluated.
            stopEvaluating()
            setRecordEnabled(false)
            // When the English guide ends, recording is switched back on and the current word's
            // audio starts looping as a prompt.
            getAvLifecycleManager().playAudio(wordPlayer , endListener = {
                setRecordEnabled(true)
                getLoopPlayPrompt().setAudios(wordLists[wordIndex].wordAudioUrl)
                getLoopPlayPrompt().start(10)
            },urlGenerator = {
                it.enqueuePaths(getMCommonResourceL1Data().guideAudioEnglishUrl)
            })
        }
    }

    /**
     * Colors only the first character with phs_letter_color; the rest keeps the view's default
     * color.
     */
    private fun getSpanWord(word: String): SpannableString {
        val spanString = SpannableString(word)
        spanString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.phs_letter_color)),
            0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spanString
    }

    override fun doCreate() {

    }

    private fun nextWord() {
        wordIndex++
        LogUtil.logInfo(TAG, "next word:$wordIndex")
        // Lights 1 to 3 match passed counts 1 to 3. Any other count shows no light, but the sound
        // below still plays.
        when (wordIndex) {
            1 -> {
                findViewById<View>(R.id.word_read_light1).apply {
                    visibility = View.VISIBLE
                    scaleX = 0f
                    scaleY = 0f
                    // Pivot at the top-left corner, so light 1 grows down and to the right.
                    pivotX = 0f
                    pivotY = 0f
                    animate().scaleY(1f).scaleX(1f).setDuration(400).start()
                }
            }
            2 -> {
                findViewById<View>(R.id.word_read_light2).apply {
                    visibility = View.VISIBLE
                    scaleY = 0f
                    // Only Y is scaled, from the top edge, so light 2 grows downward at full
                    // width.
                    pivotY = 0f
                    animate().scaleY(1f).setDuration(400).start()
                }
            }
            3 -> {
                findViewById<View>(R.id.word_read_light3).apply {
                    visibility = View.VISIBLE
                    scaleX = 0f
                    scaleY = 0f
                    // Pivot at the top-right corner, so light 3 grows down and to the left.
                    pivotX = width.toFloat()
                    pivotY = 0f
                    animate().scaleY(1f).scaleX(1f).setDuration(400).start()
                }
            }
        }
        // Each passed word plays this cue on the shared player.
        getAvLifecycleManager().playAudio(wordPlayer, urlGenerator = {
            it.playRawResource(R.raw.phs_word_read_light)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are removed before cancel so the end callback cannot start the English guide
        // on a destroyed screen.
        switchAnimator.apply {
            removeAllListeners()
            removeAllUpdateListeners()
            cancel()
        }

        wordPlayer.release()
    }

}
