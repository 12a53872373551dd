/*
 * Drives the level-3 clothes-drying phonics screen on the native side of a Flutter method channel.
 * When resource data arrives, a native speech view is laid over the activity content, and a speech
 * evaluator controller is built over a flat list of target words. Flutter then asks for the
 * microphone one word at a time. The reply to that request is held in result until the controller
 * reports an evaluation. A final submit call scores the session, sends study info, finishes the
 * activity and starts SubStudyInfoActivity. Both channel handlers use speechController, so they
 * must run after onResourceDataReady.
 */
package com.evdanix.module_flutter.methodchannel.phonics.level3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evdanix.module_flutter.BaseFlutterActivity
import com.evdanix.module_flutter.R
import com.evdanix.module_flutter.methodchannel.phonics.PhonicsResourceExecutor
import com.evdanix.module_library.manager.speech_controller.BaseSpeechEvaluatorController
import com.evdanix.module_library.widget.LibRecordView
import com.evdanix.module_phonics.bean.CommonResourceData
import com.evdanix.module_phonics.bean.PhonicsLevel3ClothBean
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.controller.PhonicsSpeechEvaluatorController
import com.evdanix.module_phonics.sub_study_info.view.SubStudyInfoActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 自然拼读第三关 - 晾衣服 执行器
 */
internal class PhonicsDryingClothesExecutor(activity: BaseFlutterActivity)
    : PhonicsResourceExecutor(activity,"PhonicsL3DryingClothesExecutor") {

    /**
     * Target words in order, three per word group; a word's position here is the index handed to
     * the controller.
     */
    private val evaluationWords = mutableListOf<String>()
    /**
     * Assigned only in setupSpeechView when the data is a PhonicsLevel3ClothBean; reading it
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var speechController: PhonicsSpeechEvaluatorController
    /**
     * Reply owed to Flutter for the latest show-mic request; the handler sets it, and
     * onEvaluationResult answers it and then clears it, so a later result cannot answer it again.
     */
    var result: MethodChannel.Result? = null

    override fun onRegisterChannelMethod(map: HashMap<String, (call: MethodCall, result: MethodChannel.Result) -> Unit>) {
        super.onRegisterChannelMethod(map)
        // Stars come from the controller's score measured against maxStar. The channel result is
        // never answered here; instead the flow ends inside the submit callback.
        map[PHONICS_DRYING_CLOTHES_SUBMIT_STUDY_INFO] = { call, result ->
            val phonicsResourceData = phonicsResourceData
            val unitId = phonicsResourceData.unitId
            val recordView = activity.findViewById<View>(R.id.phs_speak_microphone) as LibRecordView
            val mouthCount = recordView.currentOpenMouthCount
            val star = countStar(phonicsResourceData.maxStar, speechController.getScore())
            val speechResult = speechController.getEvaluateResult()
            submitStudyInfo(unitId, mouthCount, star, speechResult, speechController.getScore(), 0) { score ->
                activity.finish()
                // The summary screen gets the score from the submit callback rather than the local
                // star count, along with a fixed praise string.
                val unitTaskName = activity.getString(com.evdanix.module_phonics.R.string.phs_very_good)
                SubStudyInfoActivity.start(activity, from, level, score, 1, phonicsResourceData.maxStar, message = unitTaskName)
            }
        }
        // Finds the word's first position in evaluationWords, and a word not in the list gives -1.
        // Example: groups [a,b,c] and [d,e,f] with the word e give index 4.
        map[SHOW_MIC_PHONE_NATIVE] = { call, result ->
            val param = call.argument<String>(SHOW_MIC_PHONE_PARAM_WORD_NATIVE)
            val currentWordIndex = evaluationWords.indexOf(param)
            speechController.showMicPhone(currentWordIndex)
            this.result = result
        }
    }

    /**
     * This list must hold the same keys that onRegisterChannelMethod adds.
     */
    override fun getRegisteredChannelMethod(methodName: MutableList<String>) {
        super.getRegisteredChannelMethod(methodName)
        methodName.add(PHONICS_DRYING_CLOTHES_SUBMIT_STUDY_INFO)
        methodName.add(SHOW_MIC_PHONE_NATIVE)
    }

    override fun onResourceDataReady(phonicsResourceData: PhonicsResourceData, result: MethodChannel.Result?) {
        super.onResourceDataReady(phonicsResourceData, result)
        // Uses the stored property, not the parameter, after super has handled the data.
        setupSpeechView(this.phonicsResourceData, commonResourceData)
    }

    private fun setupSpeechView(phonicsResourceData: PhonicsResourceData, commonResourceData: CommonResourceData) {
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
        // Inflated without a parent, then added to the content root, so the findViewById lookups
        // below can reach its views.
        val speechView = LayoutInflater.from(activity).inflate(R.layout.phs_level3_dry_clothes_view, null)
        rootView.addView(speechView)
        // Any other data type leaves speechController unassigned and evaluationWords unchanged.
        if (phonicsResourceData is PhonicsLevel3ClothBean) {
            evaluationWords.clear()
            phonicsResourceData.naturalSpellWordCommonDtos.forEach {
                evaluationWords.addAll(listOf(it.correctWord, it.correctWord2, it.correctWord3))
            }
            speechController = PhonicsSpeechEvaluatorController.Builder()
                    .setViews(
                            activity,
                            activity.findViewById(R.id.score_lottie),
                            activity.findViewById(R.id.root_constraintLayout)
                    )
                    .setStatusListener(object : PhonicsSpeechEvaluatorController.PhonicsSpeechEvaluatorStatus {
                        override fun onIndexChanged(index: Int) {
                        }

                        override fun onReEvaluation(index: Int, evaluateContent: String) {
                            speechController.reEvaluate()
                        }

                        // Answers the pending show-mic request with passed set to isTotalResult;
                        // if no request is waiting, nothing is sent.
                        override fun onEvaluationResult(index: Int, score: Int, isTotalResult: Boolean) {
                            val params = HashMap<String, Any>().apply {
                                put("passed", isTotalResult)
                            }
                            result?.success(params)
                            result = null
                        }

                        // After each word is evaluated, the shared audio resumes and the prompt
                        // loop restarts.
                        override fun onCurrentEvaluationPassed(index: Int, score: Int, isPassed: Boolean) {
                            activity.avCallHandler.resume("all_audio")
                            loopPlayPrompt.restart()
                        }

                        override fun onScoreStartShow(index: Int, score: Int, isPassed: Boolean, contentIsPass: Boolean) {
                            // Flutter is told only about a first try that failed.
                            if (!isPassed && !contentIsPass) {
                                methodChannel.invokeMethod(EVALUATION_ERROR_FIRST_FLUTTER, null)
                            }
                        }
                    })
                    .setUnit(phonicsResourceData.unitId, commonResourceData.markAudio)
                    .setAvManager(activity.avManager)
                    .bindLifecycle(activity, activity)
                    .setEvaluateTexts(evaluationWords)
                    .setRecordView(activity.findViewById(R.id.phs_speak_microphone), 8)
                    .build() as PhonicsSpeechEvaluatorController
        }
    }

    /**
     * Throws if speechController has not yet been built.
     */
    override fun getSpeechEvaluatorController(): BaseSpeechEvaluatorController? {
        return speechController
    }

    /**
     * Method names shared with the Flutter side; both sides must use exactly these strings.
     */
    companion object {
        const val EVALUATION_ERROR_FIRST_FLUTTER = "PhonicsL3DryingClothes_evaluation_error_first_flutter"
        const val EXECUTOR_NAME = "PhonicsL3DryingClothesExecutor"
        const val PHONICS_DRYING_CLOTHES_SUBMIT_STUDY_INFO = "PhonicsL3DryingClothes_submit_study_info"
        const val SHOW_MIC_PHONE_NATIVE = "PhonicsL3DryingClothes_show_mic_phone_native"
        const val SHOW_MIC_PHONE_PARAM_WORD_NATIVE = "PhonicsL3DryingClothes_show_mic_phone_param_word_native"
    }
}
