/*
 * Implementations record audio, or take given audio, score it against evalText and report the
 * score to the listener, with a sentence result that may be null.
 */
package com.evdanix.module_library.utils.audio2

/**
 * 语音评测引擎
 */
interface SpeechEvaluatorInterface {

    interface EvaluatorInstanceStatusListener {
        fun onGetScore(score: Float, sentenceResult: ScoreResult?)
    }

    fun startRecordAndEvaluation(evalText: String, timeout: Int)

    fun startLocalDataEvaluate(audioData: ByteArray, evalText: String, wavPath: String)

    fun startPhoneticSymbol(evalText: String, timeout: Int)

    fun stopRecordAndEvaluation()

    fun cancelEvaluation()
}
