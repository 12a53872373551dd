/*
 * Forwards record, local-data and phonetic-symbol evaluation calls to one engine, picked at
 * construction from an integer type and UserInfoStore. The engine reports a score back through an
 * internal listener. That listener decides pass or fail with checkIfPassed and logs the detailed
 * result as JSON. The outcome then goes through an RxJava Observable to the caller's
 * EvaluatorStatusListener. The context passed in must also be a LifecycleOwner, because
 * dispatching casts it to one.
 */
package com.evdanix.module_library.utils.audio2

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.evdanix.module_library.utils.audio2.SpeechEvaluatorInterface.EvaluatorInstanceStatusListener
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.utils.UserInfoStore
import com.evdanix.module_library.utils.extensions.switchIoAndAutoDispose
import com.google.gson.Gson
import io.reactivex.Observable

/**
 * 文件描述：语音评测中心
 */
class SpeechEvaluator(private val context: Context,private val evaluatorStatusListener: EvaluatorStatusListener,private val mEvaluatorType:Int) {

    interface EvaluatorStatusListener {
        //取结果
        fun onResult(evaScore: Float, pass: Boolean, mSResult: ScoreResult?)
    }

    /**
     * This must stay declared above mSpeechEvaluatorInterface. Properties initialise in source
     * order, so moving it below would hand the engine a null listener.
     */
    private val evaluatorInstanceListener = object : EvaluatorInstanceStatusListener {
        override fun onGetScore(score: Float, sentenceResult: ScoreResult?) {

            val checkIfPassed = checkIfPassed(score)
            // The detailed result is logged only when the engine supplies one, but dispatch still
            // happens with a null result.
            sentenceResult?.let {
                LogUtil.logTaggedDebug("SpeechEvaluator onResult",Gson().toJson(it))
            }
            dispatchResult(score,checkIfPassed,sentenceResult)
        }
    }

    companion object{
        /**
         * These are the accepted values of mEvaluatorType. Only the last one can be read from
         * outside, through getEvaluatorFixTypeXun.
         */
        private const val EVALUATOR_FIX_TYPE_NONE = 0
        private const val EVALUATOR_FIX_TYPE_TAI = 1
        private const val EVALUATOR_FIX_TYPE_XUN = 2

        fun getEvaluatorFixTypeXun():Int{
            return EVALUATOR_FIX_TYPE_XUN
        }
    }

    /**
     * The engine is fixed for the object's lifetime. Type 0 picks by the speech-usage flag: with
     * the flag off it uses TaiSpeechEvaluator. Type 1 forces TaiEvaluatorEngine. Type 2 and every
     * unknown value, such as 7, use TaiSpeechEvaluator.
     */
    private val mSpeechEvaluatorInterface =
            when(mEvaluatorType){
                EVALUATOR_FIX_TYPE_NONE -> if(UserInfoStore.hasSpeechUsage())TaiEvaluatorEngine(context,evaluatorInstanceListener) else TaiSpeechEvaluator(context,evaluatorInstanceListener)
                EVALUATOR_FIX_TYPE_TAI -> TaiEvaluatorEngine(context,evaluatorInstanceListener)
                EVALUATOR_FIX_TYPE_XUN -> TaiSpeechEvaluator(context,evaluatorInstanceListener)
                else -> TaiSpeechEvaluator(context,evaluatorInstanceListener)
            }


    /**
     * Omitting the type means type 0, so the engine follows UserInfoStore's speech-usage flag.
     */
    constructor(context: Context, evaluatorStatusListener: EvaluatorStatusListener) : this(context, evaluatorStatusListener, EVALUATOR_FIX_TYPE_NONE)

    /**
     * @param evaText 评测的string
     */
    fun startSpeechEva(evaText: String, bos: Int) {
        LogUtil.logInfo("SpeechEvaluator", "startSpeechEva evaText:$evaText bos:$bos")
        mSpeechEvaluatorInterface.startRecordAndEvaluation(evaText, bos)
    }

    fun startAutoDataEva(audioData: ByteArray, evaText: String, recordFilePath: String) {
        LogUtil.logInfo("SpeechEvaluator", "starAutoDataEva  evaText: $evaText,recordFilePath:$recordFilePath")
        mSpeechEvaluatorInterface.startLocalDataEvaluate(audioData, evaText, recordFilePath)
    }


    fun startSpeechPhoneticSymbol(evaText: String, bos: Int) {
        LogUtil.logInfo("SpeechEvaluator", "startSpeechPhoneticSymbol evaText:$evaText bos:$bos")
        mSpeechEvaluatorInterface.startPhoneticSymbol(evaText, bos)
    }

    /**
     * 停止录音和评测。
     */
    fun stopSpeechEva() {
        LogUtil.logInfo("SpeechEvaluator", "stopSpeechEva")
        mSpeechEvaluatorInterface.stopRecordAndEvaluation()
    }


    /**
     * 取消录音和评测。
     */
    fun cancelSpeechEva() {
        LogUtil.logInfo("SpeechEvaluator", "cancelSpeechEva")
        mSpeechEvaluatorInterface.cancelEvaluation()
    }

    /**
     * Casting context to LifecycleOwner throws ClassCastException for a plain Context. The emitted
     * score is unused, because the subscriber reads the captured arguments.
     */
    fun dispatchResult( score: Float, result: Boolean,sentenceResult:ScoreResult?) {
        Observable.just(score)
            .switchIoAndAutoDispose(context as LifecycleOwner)
            .subscribe {
                evaluatorStatusListener.onResult(score, result,sentenceResult)
            }
    }


}
