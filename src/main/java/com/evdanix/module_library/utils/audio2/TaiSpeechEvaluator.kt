package com.evdanix.module_library.utils.audio2

import android.content.Context
import android.util.Log
import com.evdanix.module_library.config.ApiCredentials
import com.evdanix.module_library.config.StoragePaths
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.utils.UserInfoStore
import com.evdanix.module_library.utils.extensions.insureParentFileCreated
import com.evdanix.module_library.utils.toSafeFileName
import com.tencent.taisdk.TAIOralEvaluation
import com.tencent.taisdk.TAIOralEvaluationCallback
import com.tencent.taisdk.TAIOralEvaluationParam
import com.tencent.taisdk.b_2
import com.tencent.taisdk.f
import com.tencent.taisdk.g
import com.tencent.taisdk.j
import com.tencent.taisdk.m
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

    private var canceled: Boolean = false

    private val param = TAIOralEvaluationParam()

    private val oral = TAIOralEvaluation()

    /** 录音文件 */
    private var recordFile: File? = null
    private var ops: FileOutputStream? = null

    private var errorAppear: Boolean = false

    private var localWavePath: String? = null

    private val autoStopHelper = SpeechAutoStopHelper()

    private val tag = "TaiSpeechEvaluator"

    private var evalText = ""

    private val taiOralEvaluationCallback = object : TAIOralEvaluationCallback {
        override fun a(error: b_2) {
            LogUtil.logInfo("$tag taiOralEvaluationCallback", "error code: ${error.a} error desc: ${error.b}")
            if (error == null || error.a != 0) {
                // An SDK error is reported as score 0 with no result.
                onGetScore(0f, null)
            }
        }
    }


    init {

        param.run {
            a = context
            b = ApiCredentials.TAI_APP_ID
            e = ApiCredentials.TAI_SECRET_ID
            f = ApiCredentials.TAI_SECRET_KEY

            c = 3
            o = 0
            p = 0
            // Scales from 1.0 at age 0 up to 4.0 from age 6 on; age 3 gives 1.0 + 3 * 0.5 = 2.5.
            r = 1.0 + 3 * Math.min(UserInfoStore.getBabyAge() / 6.0, 1.0)
        }

        oral.a(m().apply {
                    c = true

                    d = 0
                })
        oral.a(object : g {
            override fun a(level: Int) {
                autoStopHelper.autoStop(level)
            }

            override fun a(data: f?, result: j?, error: b_2?) {
                LogUtil.logInfo(
                    tag,
                    "onEvaluationData dl: ${data?.b} end: ${data?.d} re: ${result?.g}"
                )
                if (error != null) {
                    LogUtil.logWarn(tag, "er: ${error.a} er desc:${error.b}")
                }
                // After cancelEvaluation every chunk is ignored: no score and no writes.
                if (!canceled) {
                    errorAppear = error == null || error.a != 0
                    // A score goes out only on a chunk whose d flag is set and that has a result
                    // or an error.
                    if (data?.d == true && (result != null || errorAppear)) {
                        val rt = SentenceResult().apply {
                            // The SDK value is divided by 20, so 100 becomes 5.0 and 60 becomes
                            // 3.0; with no result the score is 0.
                            val s = (if(result != null) result.g else 0.0).toFloat() / 20f
                            score = s
                            sentence = evalText
                            setReject(false)
                            // Local data evaluation clears recordFile, so it reports the passed
                            // wav path instead.
                            audioFilePath = recordFile?.absolutePath ?: localWavePath
                            if (result != null) {
                                for (word in result.f) {
                                    wordsScore.put(word.e, word.c / 20f)
                                }
                            }
                            onGetScore(s, this)
                        }
                    }
                    try {
                        // The stream is closed and nulled on the chunk with d set, so later chunks
                        // write nothing.
                        data?.let { recordFile?.let { _ -> ops?.write(it.a); ops?.flush(); if (it.d) { ops?.close(); ops = null } } }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Nulling recordFile after a failed write makes the result fall back to
                        // localWavePath.
                        recordFile = null
                        ops?.close()
                        ops = null
                    }
                }
            }

            override fun a() {
                LogUtil.logInfo(tag, "onEndOfSpeech")
            }
        })

        // Auto-stop ends the recording like a manual stop, so a score still arrives.
        autoStopHelper.stopCallback = { stopRecordAndEvaluation() }
        File(StoragePaths.SDK_AUDIO_DIR).let { if (!it.exists()) it.mkdirs() }
    }

    private fun setParamByEvalText(refText: String) {
        errorAppear = false
        evalText = refText
        // Every evaluation gets a fresh random id.
        param.k = UUID.randomUUID().toString()
        param.s = refText

        param.l = 0
        // Text with a space uses the slow auto-stop mode; a single word uses the normal one.
        if (refText.contains(" ")) {
            param.m = 1
            autoStopHelper.speechMode = SpeechMode.Slow
        } else {
            param.m = 0
            autoStopHelper.speechMode = SpeechMode.Normal
        }
    }

    override fun startPhoneticSymbol(evalText: String, timeout: Int) {
        LogUtil.logInfo("$tag startPhoneticSymbol", "letter: $evalText, timeout:$timeout")
        autoStopHelper.start()
        canceled = false
        // The timestamp keeps repeated attempts at the same text from overwriting each other.
        recordFile = File("${StoragePaths.PHONEME_DIR}/${evalText.toSafeFileName()}${System.currentTimeMillis()}.mp3").insureParentFileCreated()
        ops = FileOutputStream(recordFile)
        // Must run before param.s is set below, because it overwrites param.s with the raw text.
        setParamByEvalText(evalText)
        param.n = 3
        param.q = 1
        param.s = TaiPhonemeTable.toPhonetic(evalText)
        Log.i(tag, "refText ${param.s}")
        oral.a(param, taiOralEvaluationCallback)
    }

    override fun startRecordAndEvaluation(evalText: String, timeout: Int) {
        LogUtil.logInfo("$tag startRecordAndEvaluation", "evalText: $evalText, timeout:$timeout")
        autoStopHelper.start()
        canceled = false
        recordFile = File("${StoragePaths.SDK_AUDIO_DIR}/${evalText.toSafeFileName()}${System.currentTimeMillis()}.mp3").insureParentFileCreated()
        ops = FileOutputStream(recordFile)
        setParamByEvalText(evalText)
        param.n = 3
        oral.a(param, taiOralEvaluationCallback )
    }

    override fun startLocalDataEvaluate(audioData: ByteArray, evalText: String, wavPath: String) {
        LogUtil.logInfo("$tag startRecordAndEvaluation", "evalText: $evalText, wavPath:$wavPath")
        canceled = false
        // Clears state left by a previous recording so the callback neither writes to it nor
        // reports its path.
        recordFile = null
        ops = null
        setParamByEvalText(evalText)
        param.n = 2
        param.c = 30
        localWavePath = wavPath
        try {
            val bais = ByteArrayInputStream(audioData)
            // The whole array is copied and sent as one chunk with d set.
            val buffer = ByteArray(bais.available())
            bais.read(buffer)
            bais.close()
            val data = f()
            data.run {
                c = 1
                d = true
                a = buffer
            }
            oral.a(param, data ,taiOralEvaluationCallback)
        } catch (_: Exception) {}
    }

    override fun stopRecordAndEvaluation() {
        autoStopHelper.cancel()
        // Clears the cancel flag so the final result of a stopped recording is still delivered.
        canceled = false
        LogUtil.logInfo(tag, "stopRecordAndEvaluation")
        oral.a(taiOralEvaluationCallback)
    }

    override fun cancelEvaluation() {
        autoStopHelper.cancel()
        // Later data is dropped, and this stop callback only logs.
        canceled = true
        LogUtil.logInfo("$tag cancelEvaluation", "cancel")
        oral.a(object: TAIOralEvaluationCallback {
            override fun a(error: b_2) {
                LogUtil.logInfo("$tag cancelEvaluation", "error: code: ${error.a} error desc: ${error.b}")
            }
        })
    }

    /**
     * The listener is always called on the main thread.
     */
    fun onGetScore(score: Float, sentenceResult: SentenceResult?) {
        Observable.just(score)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                evaluatorListener.onGetScore(it, sentenceResult)
            }
    }
}
