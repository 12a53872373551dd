package com.evdanix.module_phonics.controller

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.evdanix.module_library.manager.AVLifecycleManager
import com.evdanix.module_library.manager.speech_controller.BaseSpeechEvaluatorController
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.audio2.ScoreResult
import com.evdanix.module_library.utils.audio2.SpeechEvaluator
import com.evdanix.module_library.widget.LibRecordView
import com.evdanix.module_library.widget.score_lottie_view.ScoreLottieView
import com.evdanix.module_phonics.bean.MarkPair
import com.evdanix.module_phonics.score.PhsScoreSourceFactory
import com.evdanix.module_phonics.score2.getScoreMusic

/**
 * 自然拼读的跟读评测：按下录音按钮录当前序号的单词(倒计时即录音时长)并评分，分数动画和分段音效播完后，
 * 通过的单词(或第二次仍未通过的单词)记下分数并进入下一个，第一次未通过的单词再读一次
 */
class PhonicsSpeechEvaluatorController private constructor(private val builder: Builder) : BaseSpeechEvaluatorController() {

    interface PhonicsSpeechEvaluatorStatus {
        /** The recording of evaluateContent starts. */
        fun onStartEvaluate(evaluateContent: String) {}

        /** The word to say is now the one at index. */
        fun onIndexChanged(index: Int) {}

        /**
         * The score shows: gradeIsPassed whether it passed, currentContentIsPass whether the word now
         * counts (it passed, or this was its second try).
         */
        fun onScoreStartShow(mEvaluationIndex: Int, score: Int, gradeIsPassed: Boolean, currentContentIsPass: Boolean) {}

        /** The score has been shown and the word failed its first try: it is to be said again. */
        fun onReEvaluation(evaluateIndex: Int, evaluateContent: String) {}

        /** The score has been shown and the word counts with this score; isPassed whether it passed. */
        fun onCurrentEvaluationPassed(mEvaluationIndex: Int, score: Int, isPassed: Boolean) {}

        /** Right after onCurrentEvaluationPassed; isAllPassed once every word counts. */
        fun onEvaluationResult(evaluateIndex: Int, score: Int, isAllPassed: Boolean) {}
    }

    private var currentIndex = 0
    private var evaluating = false
    private var lastScore = 0
    private val markPlayer = QueuedMediaPlayer(null)
    private val texts = builder.texts
    private val tries = IntArray(texts.size)
    /** The score each word counts with, null while it does not count yet. */
    private val wordScores = arrayOfNulls<Int>(texts.size)
    private val wordPassed = BooleanArray(texts.size)
    private val recordPaths = arrayOfNulls<String>(texts.size)

    private val speechEvaluator = SpeechEvaluator(builder.context!!, object : SpeechEvaluator.EvaluatorStatusListener {
        override fun onResult(evaScore: Float, pass: Boolean, mSResult: ScoreResult?) {
            // A result that comes after stopEvaluating() is dropped.
            if (!evaluating) return
            evaluating = false
            onScored(currentIndex, (evaScore * 20).toInt(), pass, mSResult)
        }
    })

    init {
        builder.scoreView?.addScoreSource(
            PhsScoreSourceFactory.createLowScoreSource(builder.context!!, ArrayList()).apply { range = intArrayOf(0, 59) },
            PhsScoreSourceFactory.createHighScoreSource(builder.context!!, ArrayList()).apply { range = intArrayOf(60, 100) }
        )
        builder.recordView?.run {
            setCountDownTime(builder.recordSeconds)
            setKPRecordCallBack(object : LibRecordView.CountDownCallBack {
                override fun onCountDownStart() {
                    startEvaluate(EvaluateParams(currentIndex))
                }

                override fun onCountDownFinish() {
                    // The countdown is the recording time: when it runs out the recording is scored.
                    if (evaluating) speechEvaluator.stopSpeechEva()
                }
            })
        }
        builder.owner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                if (evaluating) speechEvaluator.cancelSpeechEva()
                evaluating = false
                builder.recordView?.release()
                markPlayer.release()
            }
        })
    }

    private fun onScored(index: Int, score: Int, pass: Boolean, result: ScoreResult?) {
        lastScore = score
        tries[index]++
        if (result?.audioFilePath != null) recordPaths[index] = result.audioFilePath
        val contentPass = pass || tries[index] > 1
        builder.scoreView?.run {
            visibility = View.VISIBLE
            showScore(score, builder.avManager)
            builder.avManager?.startLottieAnimation(this) ?: playAnimation()
        }
        builder.status?.onScoreStartShow(index, score, pass, contentPass)
        // The score is shown while its mark sound plays.
        val shown: () -> Unit = {
            builder.scoreView?.visibility = View.GONE
            if (contentPass) {
                wordScores[index] = score
                wordPassed[index] = pass
                builder.status?.onCurrentEvaluationPassed(index, score, pass)
                val all = wordScores.all { it != null }
                builder.status?.onEvaluationResult(index, score, all)
                if (!all && index == currentIndex && index + 1 < texts.size) {
                    currentIndex = index + 1
                    builder.status?.onIndexChanged(currentIndex)
                }
            } else {
                builder.status?.onReEvaluation(index, texts[index])
            }
        }
        val sound = getScoreMusic(score, builder.markAudio).first
        builder.avManager?.playAudio(markPlayer, shown, shown) { playRawResource(sound) }
            ?: markPlayer.run {
                setListener(object : QueuedMediaPlayer.PlaybackListener {
                    override fun onCompletion() {
                        setListener(null)
                        shown()
                    }

                    override fun onPlaybackError(e: Exception) {
                        setListener(null)
                        shown()
                    }
                })
                playRawResource(sound)
            }
    }

    /** Records and scores the word at params.index now (the record view's countdown does it on a tap). */
    override fun startEvaluate(params: EvaluateParams) {
        if (evaluating) return
        val text = texts.getOrNull(params.index) ?: return
        currentIndex = params.index
        evaluating = true
        builder.status?.onStartEvaluate(text)
        speechEvaluator.startSpeechEva(text, builder.recordSeconds * 1000)
    }

    override fun stopEvaluating() {
        if (!evaluating) return
        evaluating = false
        speechEvaluator.cancelSpeechEva()
        builder.recordView?.reset()
    }

    override fun isEvaluating(): Boolean = evaluating

    /** Makes the word at index the one to say and shows the microphone for it. */
    fun showMicPhone(index: Int) {
        if (index != currentIndex && index in texts.indices) {
            currentIndex = index
            builder.status?.onIndexChanged(index)
        }
        builder.recordView?.run {
            setRecordEnabled(true)
            visibility = View.VISIBLE
        }
    }

    /** The current word is to be said again: the microphone shows for it. */
    fun reEvaluate() = showMicPhone(currentIndex)

    /** Whether a tap on the microphone starts a recording. */
    fun setRecordEnabled(enabled: Boolean) {
        builder.recordView?.isClickable = enabled
    }

    /** The score of the last recording. */
    fun getScore(): Int = lastScore

    /** The average score the words count with so far. */
    fun totalScore(): Int = wordScores.filterNotNull().let { if (it.isEmpty()) 0 else it.sum() / it.size }

    /** How many words passed their evaluation. */
    fun passedCount(): Int = wordPassed.count { it }

    /** The recordings of the words that count, comma-separated (the study result's voices). */
    fun getEvaluateResult(): String = recordPaths.filterIndexed { i, p -> p != null && wordScores[i] != null }.joinToString(",")

    class Builder {
        internal var status: PhonicsSpeechEvaluatorStatus? = null
        internal var context: Context? = null
        internal var owner: LifecycleOwner? = null
        internal var scoreView: ScoreLottieView? = null
        internal var rootView: ConstraintLayout? = null
        internal var avManager: AVLifecycleManager? = null
        internal var recordView: LibRecordView? = null
        internal var recordSeconds = 10
        internal var texts: List<String> = emptyList()
        internal var unitId = 0
        internal var markAudio: ArrayList<MarkPair> = ArrayList()

        /** The page's score animation view, in rootView. */
        fun setViews(context: Context, scoreView: ScoreLottieView, rootView: ConstraintLayout) = apply {
            this.context = context
            this.scoreView = scoreView
            this.rootView = rootView
        }

        fun setStatusListener(status: PhonicsSpeechEvaluatorStatus) = apply { this.status = status }

        /** The unit played and the level's score bands (their sounds). */
        fun setUnit(unitId: Int, markAudio: ArrayList<MarkPair>) = apply {
            this.unitId = unitId
            this.markAudio = markAudio
        }

        /** Plays the score animation and sounds with the page's lifecycle. */
        fun setAvManager(avManager: AVLifecycleManager) = apply { this.avManager = avManager }

        /** The context must be the LifecycleOwner's activity: SpeechEvaluator delivers through it. */
        fun bindLifecycle(context: Context, owner: LifecycleOwner) = apply {
            this.context = context
            this.owner = owner
        }

        fun setEvaluateTexts(texts: List<String>) = apply { this.texts = texts }

        /** @param recordSeconds the record view's countdown, which is also the recording time */
        fun setRecordView(view: LibRecordView, recordSeconds: Int) = apply {
            recordView = view
            this.recordSeconds = recordSeconds
        }

        fun build(): BaseSpeechEvaluatorController = PhonicsSpeechEvaluatorController(this)
    }
}
