/*
 * Connects a Flutter phonics page to a native speech evaluator. When resource data arrives, the
 * executor adds an overlay layout once, gathers every correct word from the honey-make bean into a
 * list, and builds a speech controller from views found in the activity. A Flutter call picks a
 * word by its position in that list, shows the microphone for it and stores the pending Flutter
 * result, while failed attempts are pushed back to Flutter. Both channel methods use
 * speechController, so resource data must be ready before either is called.
 */
package com.evdanix.module_flutter.methodchannel.phonics.level4

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.evdanix.module_flutter.BaseFlutterActivity
import com.evdanix.module_flutter.R
import com.evdanix.module_flutter.methodchannel.phonics.PhonicsResourceExecutor
import com.evdanix.module_library.manager.speech_controller.BaseSpeechEvaluatorController
import com.evdanix.module_library.widget.LibRecordView
import com.evdanix.module_phonics.R as PhonicsR
import com.evdanix.module_phonics.bean.CommonResourceData
import com.evdanix.module_phonics.bean.PhonicsLevel4HoneyMakeBean
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.controller.PhonicsSpeechEvaluatorController
import com.evdanix.module_phonics.sub_study_info.view.SubStudyInfoActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

internal class Level4HoneyMakeExecutor(
    activity: BaseFlutterActivity
) : PhonicsResourceExecutor(activity, "PhonicsLevel4HoneyMakePageExecutor") {


    companion object {
    }

    /**
     * Correct words flattened in bean order, for example spell words with [a, b] and [c] give [a,
     * b, c], so c has index 2; this list is both handed to setEvaluateTexts and searched by the
     * show-mic handler.
     */
    private val evaluationWords = mutableListOf<String>()
    /**
     * Assigned only when the bean is a PhonicsLevel4HoneyMakeBean; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var speechController: PhonicsSpeechEvaluatorController

    /**
     * Pending Flutter reply for the current show-mic request, cleared to null once it has been
     * answered.
     */
    private var result: MethodChannel.Result? = null

    /**
     * Keeps the overlay from being added a second time when resource data arrives again.
     */
    private var overlayAdded = false

    fun setResourceCallback(result: MethodChannel.Result?) {
        this.result = result
    }

    /**
     * Returns the result stored by setResourceCallback, or null after it has been answered or
     * cleared.
     */
    fun getBackDialog(): MethodChannel.Result? {
        return result
    }

    override fun getSpeechEvaluatorController(): BaseSpeechEvaluatorController {
        return speechController
    }

    private fun setupSpeechEvaluator(phonicsBean: PhonicsResourceData, resourceBean: CommonResourceData) {
        // The overlay is attached before the builder runs its findViewById lookups, so views
        // inside it can be found.
        if (phonicsBean is PhonicsLevel4HoneyMakeBean && !overlayAdded) {
            overlayAdded = true
            activity.findViewById<ViewGroup>(android.R.id.content).addView(
                LayoutInflater.from(activity).inflate(R.layout.phs_level3_dry_clothes_view, null)
            )
        }

        if (phonicsBean is PhonicsLevel4HoneyMakeBean) {
            // Cleared first, so data delivered a second time replaces the words instead of
            // appending duplicates that would shift the indices.
            evaluationWords.clear()
            phonicsBean.naturalSpellWordCommonDtos.forEach { spellWord ->
                spellWord.correctWords.forEach { word ->
                    evaluationWords.add(word.correctWord)
                }
            }
            // A new controller is built each time data arrives, replacing any earlier one.
            speechController = PhonicsSpeechEvaluatorController.Builder()
                .setViews(activity, activity.findViewById(R.id.score_lottie), activity.findViewById(R.id.root_constraintLayout))
                .setStatusListener(object : PhonicsSpeechEvaluatorController.PhonicsSpeechEvaluatorStatus {
                    override fun onIndexChanged(index: Int) {
                    }

                    override fun onStartEvaluate(evaluateContent: String) {
                        // All audio is paused and the looping prompt is stopped, so nothing keeps
                        // playing while an evaluation starts.
                        activity.avCallHandler.pause("all_audio")
                        loopPlayPrompt.stop()
                    }

                    override fun onReEvaluation(index: Int, evaluateContent: String) {
                        speechController.reEvaluate()
                    }

                    override fun onScoreStartShow(index: Int, score: Int, passed: Boolean, contentIsPass: Boolean) {
                        // Only failed attempts are pushed to Flutter; successes are reported
                        // through onCurrentEvaluationPassed.
                        if (passed.not()) {
                            getChannel().invokeMethod(
                                "PhonicsLevel4HoneyMakePage_evaluation_error_flutter",
                                hashMapOf("contentIsPass" to contentIsPass)
                            )
                        }

                    }

                    // Answers the stored Flutter call with a passed map and then drops it, so any
                    // later pass before the next show-mic request does nothing.
                    override fun onCurrentEvaluationPassed(index: Int, score: Int, passed: Boolean) {
                        val pair = hashMapOf("passed" to passed)
                        getBackDialog()?.success(pair)
                        setResourceCallback(null)
                    }
                })
                .setUnit(phonicsBean.unitId, resourceBean.markAudio)
                .setAvManager(activity.avManager)
                .bindLifecycle(activity, activity)
                .setEvaluateTexts(evaluationWords)
                .setRecordView(activity.findViewById(R.id.phs_speak_microphone), 8)
                .build() as PhonicsSpeechEvaluatorController


        }
    }

    /**
     * Setup reads the phonicsResourceData and commonResourceData properties, not the data
     * argument, after the superclass has handled the data.
     */
    override fun onResourceDataReady(data: PhonicsResourceData, result: MethodChannel.Result?) {
        super.onResourceDataReady(data, result)
        setupSpeechEvaluator(phonicsResourceData, commonResourceData)
    }

    override fun onRegisterChannelMethod(map: HashMap<String, Function2<MethodCall, MethodChannel.Result, Unit>>) {
        super.onRegisterChannelMethod(map)
        // The star count comes from maxStar and the controller's passed count, and the speak level
        // comes from the microphone view's open-mouth count.
        map["PhonicsLevel4HoneyMakePage_submit_study_info"] = { _, _ ->
            val phonicsBean = phonicsResourceData
            val unitId = phonicsBean.unitId
            val speakLevel: Int =
                activity.findViewById<LibRecordView>(R.id.phs_speak_microphone).currentOpenMouthCount
            val earnStar = countStar(phonicsBean.maxStar, speechController.passedCount())
            submitStudyInfo(
                unitId,
                speakLevel,
                earnStar,
                speechController.getEvaluateResult(),
                speechController.passedCount(),
                0
            ) {
                // The activity is captured as the launch context; it is then finished, and the
                // same context starts the study-info screen with the value the submit callback
                // passes in.
                val jump2StudyInfo: Context = activity
                val from = from
                val level = level
                activity.finish()
                val toastMessage = activity.getString(PhonicsR.string.phs_very_good)
                SubStudyInfoActivity.start(
                    jump2StudyInfo,
                    from,
                    level,
                    it,
                    1,
                    phonicsBean.maxStar,
                    message = toastMessage
                )

            }

        }
        // The Flutter result is kept pending and only answered in onCurrentEvaluationPassed. A word
        // missing from evaluationWords gives index -1.
        map["PhonicsLevel4HoneyMakePage_show_mic_phone_native"] = { call, result ->
            val word = call.argument<String>("PhonicsLevel4HoneyMakePage_show_mic_phone_param_word_native")
            val index = evaluationWords.indexOf(word)
            speechController.showMicPhone(index)

            this.setResourceCallback(result)

        }

    }

    /**
     * These names must match the keys registered in onRegisterChannelMethod.
     */
    override fun getRegisteredChannelMethod(methodName: MutableList<String>) {
        super.getRegisteredChannelMethod(methodName)
        methodName.add("PhonicsLevel4HoneyMakePage_submit_study_info")
        methodName.add("PhonicsLevel4HoneyMakePage_show_mic_phone_native")
    }
}
