/*
 * Wraps the Tencent TAI oral evaluation SDK. It records speech, or takes an audio buffer already
 * in memory, scores it against a reference text and sends a ScoreResult to the listener on the
 * main thread. Each start method resets the session state, configures the shared param through
 * setParamByEvalText and then starts the SDK. The SDK listener appends each audio chunk to the
 * record file and builds the score on the final chunk. Volume callbacks drive
 * SpeechAutoStopHelper, which ends recording through stopRecordAndEvaluation, while
 * cancelEvaluation sets a flag that makes the listener ignore all later data.
 */
package com.evdanix.module_library.utils.audio2

import android.content.Context
import android.util.Log
import com.evdanix.module_library.config.ApiCredentials
import com.evdanix.module_library.config.StoragePaths
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.utils.UserInfoStore
import com.evdanix.module_library.utils.extensions.insureParentFileCreated
import com.evdanix.module_library.utils.FileNameUtils
import com.tencent.taisdk.TAIOralEvaluation
import com.tencent.taisdk.TAIOralEvaluationCallback
import com.tencent.taisdk.TAIError
import com.tencent.taisdk.TAIOralEvaluationData
import com.tencent.taisdk.TAIOralEvaluationListener
import com.tencent.taisdk.TAIOralEvaluationParam
import com.tencent.taisdk.TAIOralEvaluationRet
import com.tencent.taisdk.TAIRecorderParam
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * TAI 语音评测引擎
 */
class TaiSpeechEvaluator(val context: Context, private val evaluatorListener:  SpeechEvaluatorInterface.EvaluatorInstanceStatusListener) :
    SpeechEvaluatorInterface {

    /**
     * Set only by cancelEvaluation; while true, the SDK listener neither reports a score nor
     * writes audio to the record file.
     */
    private var canceled: Boolean = false

    /**
     * One param object is reused by every session, so each start method must reset every field it
     * depends on, such as sessionId, refText and fileType.
     */
    private val param = TAIOralEvaluationParam()

    private val oral = TAIOralEvaluation()

    /** 录音文件 */
    private var recordFile: File? = null
    /**
     * Open from a recording start until the final chunk is written, until a write fails or until
     * cancelEvaluation runs; null means no audio is saved.
     */
    private var ops: FileOutputStream? = null

    private var errorAppear: Boolean = false

    /**
     * Used as the result's audio path when there is no record file, which is the case for local
     * buffer evaluation.
     */
    private var localWavePath: String? = null

    private val autoStopHelper = SpeechAutoStopHelper()

    private val tag = "TaiSpeechEvaluator"

    private var evalText = ""

    /**
     * Called when a start or stop request completes; only a failed request produces a score, which
     * is 0 with no ScoreResult.
     */
    private val taiOralEvaluationCallback = object : TAIOralEvaluationCallback {
        override fun onResult(error: TAIError) {
            LogUtil.logInfo("$tag taiOralEvaluationCallback", "error code: ${error.code} error desc: ${error.desc}")
            if (error == null || error.code != 0) {
                onGetScore(0f, null)
            }
        }
    }


    init {

        param.run {
            context = this@TaiSpeechEvaluator.context
            appId = ApiCredentials.tencentAppId
            secretId = ApiCredentials.tencentSecretId
            secretKey = ApiCredentials.tencentSecretKey

            timeout = 3
            workMode = 0
            serverType = 0
            // The score coefficient grows with the baby's age and stops growing at 6: age 0 gives
            // 1.0, age 3 gives 1 + 3 × 0.5 = 2.5, and age 6 or older gives 4.0.
            scoreCoeff = 1.0 + 3 * Math.min(UserInfoStore.getBabyAge() / 6.0, 1.0)
        }

        oral.setRecorderParam(TAIRecorderParam().apply {
                    fragEnable = true

                    vadInterval = 0
                })
        oral.setListener(object : TAIOralEvaluationListener {
            override fun onVolumeChanged(level: Int) {
                autoStopHelper.autoStop(level)
            }

            override fun onEvaluationData(data: TAIOralEvaluationData?, result: TAIOralEvaluationRet?, error: TAIError?) {
                LogUtil.logInfo(
                    tag,
                    "onEvaluationData dl: ${data?.audio?.size} end: ${data?.bEnd} re: ${result?.suggestedScore}"
                )
                if (error != null) {
                    LogUtil.logWarn(tag, "er: ${error.code} er desc:${error.desc}")
                }
                if (!canceled) {
                    errorAppear = error == null || error.code != 0
                    // A score is reported only on the final chunk. When there is no result, the
                    // score and word map stay empty or 0.
                    if (data?.bEnd == true && (result != null || errorAppear)) {
                        val rt = ScoreResult().apply {
                            // The SDK score is divided by 20 to get this scale, so a
                            // suggestedScore of 85 becomes 4.25. Word accuracy below uses the same
                            // scale.
                            val s = (if(result != null) result.suggestedScore else 0.0).toFloat() / 20f
                            score = s
                            sentence = evalText
                            setReject(false)
                            // Falls back to localWavePath when no file was recorded.
                            audioFilePath = recordFile?.absolutePath ?: localWavePath
                            if (result != null) {
                                for (word in result.words) {
                                    wordsScore.put(word.word, word.pronAccuracy / 20f)
                                }
                            }
                            onGetScore(s, this)
                        }
                    }
                    try {
                        // Each chunk is appended and flushed, and the stream is closed on the
                        // final chunk. If a write fails, recordFile is set to null so that later
                        // chunks skip writing, and the result uses the fallback path.
                        data?.let { recordFile?.let { _ -> ops?.write(it.audio); ops?.flush(); if (it.bEnd) { ops?.close(); ops = null } } }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        recordFile = null
                        ops?.close()
                        ops = null
                    }
                }
            }

            override fun onEndOfSpeech() {
                LogUtil.logInfo(tag, "onEndOfSpeech")
            }
        })

        // When the volume-driven helper decides speech has ended, it stops recording the same way
        // a manual stop does, so the final chunk is still scored.
        autoStopHelper.stopCallback = { stopRecordAndEvaluation() }
        File(StoragePaths.sdkAudioDir).let { if (!it.exists()) it.mkdirs() }
    }

    /**
     * Starts a fresh session with a new random sessionId and clears errorAppear. A reference text
     * containing a space is given evalMode 1 and the slower auto-stop mode.
     */
    private fun setParamByEvalText(refText: String) {
        errorAppear = false
        evalText = refText
        param.sessionId = UUID.randomUUID().toString()
        param.refText = refText

        param.storageMode = 0
        if (refText.contains(" ")) {
            param.evalMode = 1
            autoStopHelper.speechMode = SpeechMode.Slow
        } else {
            param.evalMode = 0
            autoStopHelper.speechMode = SpeechMode.Normal
        }
    }

    override fun startPhoneticSymbol(evalText: String, timeout: Int) {
        LogUtil.logInfo("$tag startPhoneticSymbol", "letter: $evalText, timeout:$timeout")
        autoStopHelper.prepare()
        canceled = false
        // The timestamp suffix keeps repeated attempts at the same text from overwriting each
        // other's recordings.
        recordFile = File("${StoragePaths.phonemeDir}/${FileNameUtils.toFileName(evalText)}${System.currentTimeMillis()}.mp3").insureParentFileCreated()
        ops = FileOutputStream(recordFile)
        // Must run before param.refText is set below, because it overwrites param.refText with the raw text.
        setParamByEvalText(evalText)
        param.fileType = 3
        param.textMode = 1
        // Replaces the plain text with the phoneme JSON that TaiPhonemeTable builds for this text.
        param.refText = TaiPhonemeTable.getPhonemeJsonString(evalText)
        Log.i(tag, "refText ${param.refText}")
        oral.startRecordAndEvaluation(param, taiOralEvaluationCallback)
    }

    override fun startRecordAndEvaluation(evalText: String, timeout: Int) {
        LogUtil.logInfo("$tag startRecordAndEvaluation", "evalText: $evalText, timeout:$timeout")
        autoStopHelper.prepare()
        canceled = false
        // Unlike phoneme evaluation, these recordings go to the SDK audio directory.
        recordFile = File("${StoragePaths.sdkAudioDir}/${FileNameUtils.toFileName(evalText)}${System.currentTimeMillis()}.mp3").insureParentFileCreated()
        ops = FileOutputStream(recordFile)
        setParamByEvalText(evalText)
        param.fileType = 3
        oral.startRecordAndEvaluation(param, taiOralEvaluationCallback )
    }

    /**
     * Sends the whole buffer as one chunk, with seqId 1 and bEnd true, so the listener scores it
     * in a single call. No file is written, and the timeout is raised to 30.
     */
    override fun startLocalDataEvaluate(audioData: ByteArray, evalText: String, wavPath: String) {
        LogUtil.logInfo("$tag startRecordAndEvaluation", "evalText: $evalText, wavPath:$wavPath")
        canceled = false
        recordFile = null
        ops = null
        setParamByEvalText(evalText)
        param.fileType = 2
        param.timeout = 30
        localWavePath = wavPath
        try {
            val bais = ByteArrayInputStream(audioData)
            // For a ByteArrayInputStream, available() is the full remaining length, so the buffer
            // receives a complete copy of audioData.
            val buffer = ByteArray(bais.available())
            bais.read(buffer)
            bais.close()
            val data = TAIOralEvaluationData()
            data.run {
                seqId = 1
                bEnd = true
                audio = buffer
            }
            oral.oralEvaluation(param, data ,taiOralEvaluationCallback)
        } catch (_: Exception) {}
    }

    override fun stopRecordAndEvaluation() {
        autoStopHelper.cancel()
        // Keeps canceled false so that the final chunk arriving after the stop is still scored and
        // saved.
        canceled = false
        LogUtil.logInfo(tag, "stopRecordAndEvaluation")
        oral.stopRecordAndEvaluation(taiOralEvaluationCallback)
    }

    override fun cancelEvaluation() {
        autoStopHelper.cancel()
        canceled = true
        // Closes the stream before stopping the SDK, so any chunks arriving afterwards are neither
        // written nor scored.
        runCatching { ops?.close() }
        ops = null
        LogUtil.logInfo("$tag cancelEvaluation", "cancel")
        oral.stopRecordAndEvaluation(object: TAIOralEvaluationCallback {
            override fun onResult(error: TAIError) {
                LogUtil.logInfo("$tag cancelEvaluation", "error: code: ${error.code} error desc: ${error.desc}")
            }
        })
    }

    /**
     * Moves delivery onto the Android main thread, so the listener can update UI whether it is
     * called from an SDK thread or from the request callback.
     */
    fun onGetScore(score: Float, sentenceResult: ScoreResult?) {
        Observable.just(score)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                evaluatorListener.onGetScore(it, sentenceResult)
            }
    }
}
