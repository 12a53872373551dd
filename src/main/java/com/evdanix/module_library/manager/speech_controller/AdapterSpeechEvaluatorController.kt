/*
 * Ties one LibRecordView to SpeechEvaluator. Starting the view's countdown starts evaluating the
 * text at currentIndex, and the end of the countdown stops the recording so the evaluator scores
 * it. The evaluating flag guards every path: startEvaluate is ignored while it is set, and
 * onResult, stopEvaluating and the owner's onDestroy each clear it. Every setting comes from the
 * Builder. bindLifecycle must be called before build, because the evaluator is created with
 * context!!.
 */
package com.evdanix.module_library.manager.speech_controller

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.evdanix.module_library.utils.audio2.ScoreResult
import com.evdanix.module_library.utils.audio2.SpeechEvaluator
import com.evdanix.module_library.widget.LibRecordView

/**
 * 把录音按钮(LibRecordView)和语音评测连起来：按下录音按钮开始评测当前序号的文本，倒计时结束时停止录音并出分
 */
class AdapterSpeechEvaluatorController private constructor(private val builder: Builder) : BaseSpeechEvaluatorController() {

    interface SpeechEvaluatorStatus {
        fun onStartEvaluate(evaluateIndex: Int, currentEvaluateString: String)

        /** score is the percentage score (0-100). */
        fun onEvaluationResult(evaluateIndex: Int, score: Int, result: Boolean, sentenceResult: ScoreResult?)
    }

    /**
     * Holds the index of the text being evaluated, which is reported back with its result. The
     * countdown callback always starts from this value, so only startEvaluate moves to another
     * text.
     */
    private var currentIndex = 0
    private var evaluating = false

    private val speechEvaluator = SpeechEvaluator(builder.context!!, object : SpeechEvaluator.EvaluatorStatusListener {
        override fun onResult(evaScore: Float, pass: Boolean, mSResult: ScoreResult?) {
            // A result that comes after stopEvaluating() is dropped.
            if (!evaluating) return
            evaluating = false
            // The record view is passed to the caller's reset action before the score is reported.
            builder.recordView?.let { builder.onRecordViewReset?.invoke(it) }
            // The evaluator's score is multiplied by 20 to give the percentage: 3.5 becomes 70,
            // and toInt cuts off any fraction.
            builder.status?.onEvaluationResult(currentIndex, (evaScore * 20).toInt(), pass, mSResult)
        }
    })

    init {
        builder.recordView?.run {
            setCountDownTime(builder.recordSeconds)
            setKPRecordCallBack(object : LibRecordView.CountDownCallBack {
                override fun onCountDownStart() {
                    // Each countdown start evaluates the current text; a start while an evaluation
                    // runs is ignored by startEvaluate.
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
                // A pending evaluation is cancelled rather than stopped when the owner is
                // destroyed, and clearing the flag drops any late result. The view is released
                // afterwards.
                if (evaluating) speechEvaluator.cancelSpeechEva()
                evaluating = false
                builder.recordView?.release()
            }
        })
    }

    override fun startEvaluate(params: EvaluateParams) {
        if (evaluating) return
        // An index outside the list, or an empty list, does nothing and leaves the state
        // unchanged.
        val text = builder.texts.getOrNull(params.index) ?: return
        currentIndex = params.index
        evaluating = true
        builder.status?.onStartEvaluate(currentIndex, text)
        // The evaluator's limit is in milliseconds and matches the countdown: 10 seconds gives
        // 10000.
        speechEvaluator.startSpeechEva(text, builder.recordSeconds * 1000)
    }

    override fun stopEvaluating() {
        if (!evaluating) return
        // The flag is cleared before cancelling, so a result raised during the cancel is dropped
        // in onResult.
        evaluating = false
        speechEvaluator.cancelSpeechEva()
        builder.recordView?.let { builder.onRecordViewReset?.invoke(it) }
        builder.onEvaluateStop?.invoke()
    }

    override fun isEvaluating(): Boolean = evaluating

    class Builder {
        internal var status: SpeechEvaluatorStatus? = null
        internal var onEvaluateStop: (() -> Unit)? = null
        internal var context: Context? = null
        internal var owner: LifecycleOwner? = null
        internal var recordView: LibRecordView? = null
        /**
         * This is the recording length in seconds when setRecordView is never called.
         */
        internal var recordSeconds = 10
        internal var texts: List<String> = emptyList()
        internal var onRecordViewReset: ((LibRecordView) -> Unit)? = null

        fun setEvaluatorStatus(status: SpeechEvaluatorStatus) = apply { this.status = status }

        fun setOnEvaluateStop(action: () -> Unit) = apply { onEvaluateStop = action }

        /** The context must be the LifecycleOwner's activity: SpeechEvaluator delivers through it. */
        fun bindLifecycle(context: Context, owner: LifecycleOwner) = apply {
            this.context = context
            this.owner = owner
        }

        /** @param recordSeconds the record view's countdown, which is also the recording time */
        fun setRecordView(view: LibRecordView, recordSeconds: Int) = apply {
            recordView = view
            this.recordSeconds = recordSeconds
        }

        fun setEvaluateTexts(texts: List<String>) = apply { this.texts = texts }

        fun setOnRecordViewReset(action: (LibRecordView) -> Unit) = apply { onRecordViewReset = action }

        fun build() = AdapterSpeechEvaluatorController(this)
    }
}
