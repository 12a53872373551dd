/*
 * Connects a Flutter page to native speech evaluation for a level-2 phonics exercise in which
 * words are grouped into cups. The evaluation call parses the JSON arguments into beans, adds an
 * overlay layout and builds the speech controller. Later calls open the microphone for one word or
 * submit the study results. The reply to a show-mic call is kept in `result` and answered by the
 * controller's evaluation callback. The evaluation call must come first, because
 * `speechController` is lateinit and is assigned only in `evaluateConfig`.
 */
package com.evdanix.module_flutter.methodchannel.phonics.delicous

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.evdanix.module_flutter.BaseFlutterActivity
import com.evdanix.module_flutter.R
import com.evdanix.module_flutter.methodchannel.phonics.PhonicsResourceExecutor
import com.evdanix.module_library.manager.speech_controller.BaseSpeechEvaluatorController
import com.evdanix.module_library.widget.LibRecordView
import com.evdanix.module_library.widget.score_lottie_view.ScoreLottieView
import com.evdanix.module_phonics.bean.CommonResourceL2Data
import com.evdanix.module_phonics.bean.DelicacyIceBean
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.controller.PhonicsSpeechEvaluatorController
import com.evdanix.module_phonics.sub_study_info.view.SubStudyInfoActivity
import com.google.gson.Gson
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 自然拼读，level2 美味ICE 页面执行器
 */
internal class PhonicsDeliciousExecutor(activity: BaseFlutterActivity) : PhonicsResourceExecutor(activity, EXECUTOR_NAME) {

    companion object {
        const val EXECUTOR_NAME = "PhonicsLevel2DeliciousICEPageExecutor"
    }

    /**
     * Holds the reply to the latest show-mic call until `onEvaluationResult` answers it. It is
     * then set back to null, so that reply is answered at most once from this path.
     */
    var result: MethodChannel.Result? = null
    private var commonResourceL2Data: CommonResourceL2Data? = null

    private lateinit var speechController: PhonicsSpeechEvaluatorController

    /**
     * Each key here is a channel method name and must match an entry added in
     * `getRegisteredChannelMethod`.
     */
    override fun onRegisterChannelMethod(map: HashMap<String, (MethodCall, MethodChannel.Result) -> Unit>) {
        super.onRegisterChannelMethod(map)

        //步骤评测
        map["PhonicsLevel2DeliciousICEPage_evaluation"] = { call, _ ->
            val data = call.argument<String>("PhonicsLevel2DeliciousICEPage_data_param")
            val commonParam = call.argument<String>("PhonicsLevel2DeliciousICEPage_common_param")
            val gson = Gson()
            val bean = gson.fromJson<DelicacyIceBean>(data, DelicacyIceBean::class.java)
            commonResourceL2Data = gson.fromJson(commonParam, CommonResourceL2Data::class.java)
            evaluateConfig(bean, commonResourceL2Data!!)
        }
        //显示麦克风
        map["PhonicsLevel2DeliciousICEPage_show_mic_phone"] = { call, result ->
            val cupIndex = call.argument<Int>("PhonicsLevel2DeliciousICEPage_evaluation_cup_index")
            val indexInCup = call.argument<Int>("PhonicsLevel2DeliciousICEPage_evaluation_index_in_cup")
            val path = call.argument<String>("PhonicsLevel2DeliciousICEPage_evaluation_audio_path")
            if (cupIndex != null && indexInCup != null) {
                Log.i("PhonicsDelicious", "cupIndex is $cupIndex, indexInCup is $indexInCup")
                // 每杯三个单词，换算为整体序号
                val realIndex = cupIndex * 3 + indexInCup
                // Example: cup 2 and word 1 in that cup give 2*3+1 = 7. The count is a position in
                // the evaluate-text list, which holds every word of each cup except the cup's
                // first.
                speechController.showMicPhone(realIndex)
                // The reply is stored only when both indexes arrived. If either index is missing,
                // this handler leaves the call unanswered.
                this.result = result
            }
        }
        //  提交学习信息
        map["PhonicsLevel2DeliciousICEPage_submit_study_info"] = { call, _ ->
            val data = call.argument<String>("PhonicsLevel2DeliciousICEPage_data_param")
            val bean = Gson().fromJson<DelicacyIceBean>(data, DelicacyIceBean::class.java)
            subStudyInfo(bean)
        }

    }

    /**
     * 获取到多有注册方法名
     */
    override fun getRegisteredChannelMethod(methodName: MutableList<String>) {
        // These three names repeat the keys registered in `onRegisterChannelMethod`. Renaming one
        // in only one place stops the call from being dispatched.
        super.getRegisteredChannelMethod(methodName)
        methodName.add("PhonicsLevel2DeliciousICEPage_evaluation")
        methodName.add("PhonicsLevel2DeliciousICEPage_show_mic_phone")
        methodName.add("PhonicsLevel2DeliciousICEPage_submit_study_info")
    }

    /**
     * Reading the lateinit field throws if the evaluation call has not run yet.
     */
    override fun getSpeechEvaluatorController(): BaseSpeechEvaluatorController? {
        return speechController
    }

    /**
     * 初始化评测
     */
    private fun evaluateConfig(phonicsResourceData: PhonicsResourceData, commonResourceData: CommonResourceL2Data) {
        val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
        // Inflating with a null parent means the layout's root params are ignored and `addView`
        // supplies defaults. The controller below looks up its views in this overlay, so the
        // overlay must be added before the controller is built.
        contentView.addView(LayoutInflater.from(activity).inflate(R.layout.phs_level2_delicious_view, null))
        // The overlay is added before this type check, so an input of another type still gets the
        // view but no controller.
        if (phonicsResourceData !is DelicacyIceBean) return

        val list = ArrayList<String>()
        // Example: cups [a,b,c,d] and [e,f,g,h] yield [b,c,d,f,g,h], because index 0 of each cup
        // is skipped.
        phonicsResourceData.naturalSpellIceDtos.forEach { iceBean ->
            iceBean.naturalSpellWordCommonDtos.forEachIndexed { index, wordCommonDto ->
                if (index != 0) {
                    list.add(wordCommonDto.word)
                }
            }
        }

        speechController = PhonicsSpeechEvaluatorController.Builder()
            .setViews(
                activity,
                activity.findViewById<ScoreLottieView>(R.id.score_lottie),
                activity.findViewById<ConstraintLayout>(R.id.root_constraintLayout)
            )
            .setStatusListener(object : PhonicsSpeechEvaluatorController.PhonicsSpeechEvaluatorStatus {
                // Flutter receives {"passed": isAllWordPassed} as the answer to its pending
                // show-mic call.
                override fun onEvaluationResult(wordIndex: Int, wordScore: Int, isAllWordPassed: Boolean) {
                    // once every word counts, the page's audio goes on
                    if (isAllWordPassed) activity.avCallHandler.resume("all_audio")
                    val hashMap = HashMap<String, Any>()
                    hashMap["passed"] = isAllWordPassed
                    result?.success(hashMap)
                    result = null
                }

                override fun onScoreStartShow(wordIndex: Int, wordScore: Int, isOfficialPage: Boolean, isFirstEvaluateFail: Boolean) {

                }

                override fun onReEvaluation(wordIndex: Int, evaluateContent: String) {
                    // `wordIndex % 3` turns the overall index back into a position within the cup,
                    // so 7 becomes 1. Flutter is told about the retry before the controller
                    // evaluates the word again.
                    methodChannel.invokeMethod("PhonicsLevel2DeliciousICEPage_phonics_delicious_on_reevaluation", wordIndex % 3)
                    speechController.reEvaluate()
                }

                override fun onStartEvaluate(evaluateContent: String) {

                }
            })
            .setUnit(phonicsResourceData.unitId, commonResourceData.markAudio)
            .setAvManager(activity.avManager)
            .bindLifecycle(activity, activity)
            .setEvaluateTexts(list)
            .setRecordView(activity.findViewById<LibRecordView>(R.id.phs_speak_microphone), 8)
            .build() as PhonicsSpeechEvaluatorController
    }

    /**
     * 提交学习信息
     */
    private fun subStudyInfo(delicacyIceBean: DelicacyIceBean?) {
        // A null bean ends the submit without sending anything.
        val data = delicacyIceBean ?: return
        val unitId = data.unitId
        // The open-mouth count comes from the record view in the overlay added by
        // `evaluateConfig`.
        val openMouthCount = activity.findViewById<LibRecordView>(R.id.phs_speak_microphone).currentOpenMouthCount
        val maxStar = data.maxStar
        // The star count is derived from the unit's maximum and the controller's per-word scores.
        // The same score list is also sent on unchanged below.
        val star = countStar(maxStar, speechController.totalScore())
        val totalWordContent = speechController.getEvaluateResult()
        val totalSingleWordItemScoreList = speechController.totalScore()
        // The trailing lambda receives the star count as `it`, and that count is what the summary
        // page shows.
        submitStudyInfo(unitId, openMouthCount, star, totalWordContent, totalSingleWordItemScoreList) {
            // This finishes the page and opens the summary with the star count passed to the
            // submit callback. The summary's maximum is the unit's configured maximum.
            val show = {
                activity.finish()
                val type = level
                SubStudyInfoActivity.start(
                    activity,
                    level = type,
                    star = it,
                    studyType = 1,
                    maxStar = maxStar,
                    message = activity.getString(com.evdanix.module_phonics.R.string.phs_very_good)
                )
            }

            // 页面不可见时等待恢复后再跳转
            if (activity.lifeCircleStatus.status >= BaseFlutterActivity.ActivityLifeCircleStatus.PAUSED.status) {
                // When the page is paused or further along, the jump to the summary is deferred to
                // the next `onResume` callback.
                activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onResume(owner: LifecycleOwner) {
                        show.invoke()
                    }
                })
            } else {
                // The activity is still active, so the summary opens at once.
                show.invoke()
            }

        }
    }
}
