/*
 * Connects two Flutter method-channel calls for the phonics find-card activity to a native card
 * dialog: one shows the read-card dialog and one submits study results. The dialog is created
 * lazily, only after the model returns read-card ids, and later show calls reuse it. Its speech
 * evaluator controller supplies getSpeechEvaluatorController and the score, star and evaluation
 * values sent on submit. Submitting finishes this activity and opens the study-info screen.
 */
package com.evdanix.module_flutter.methodchannel.phonics.findcard

import android.animation.Animator
import android.os.Bundle
import com.airbnb.lottie.LottieAnimationView
import com.evdanix.module_flutter.BaseFlutterActivity
import com.evdanix.module_flutter.methodchannel.phonics.PhonicsResourceExecutor
import com.evdanix.module_library.application.ApplicationProxy
import com.evdanix.module_library.application.RouterT
import com.evdanix.module_library.manager.speech_controller.BaseSpeechEvaluatorController
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.bean.PhonicsFindCardBean
import com.evdanix.module_phonics.have_a_exam_level2.view.PhonicsFindCardView
import com.evdanix.module_phonics.sub_study_info.view.SubStudyInfoActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

internal class PhonicsFindCardExecutor(activity: BaseFlutterActivity) : PhonicsResourceExecutor(activity, EXECUTOR_NAME) {
    companion object {
        const val EXECUTOR_NAME = "PhonicsFindCardExecutor"
    }

    /**
     * Returns null until the show handler has created the dialog.
     */
    override fun getSpeechEvaluatorController(): BaseSpeechEvaluatorController? = cardDialog?.mSpeechEvaluatorController

    private var cardDialog: PhonicsFindCardView? = null

    override fun onRegisterChannelMethod(map: HashMap<String, (call: MethodCall, result: MethodChannel.Result) -> Unit>) {
        super.onRegisterChannelMethod(map)
        // If the dialog was never shown, the read count and speech score fall back to 0 and the
        // evaluation result to an empty string. The star count comes from countStar with
        // data.maxStar and the speech score.
        map["PhonicsFindCard_submit_study_info"] = { _, _ ->
            val data = phonicsResourceData
            val unitId = data.unitId
            val readCardCount = cardDialog?.getOpenMouthCount() ?: 0
            val totalCardCount = data.maxStar
            val starCount = countStar(totalCardCount, cardDialog?.mSpeechEvaluatorController?.getScore() ?: 0)
            val speechCardResult = cardDialog?.mSpeechEvaluatorController?.getEvaluateResult() ?: ""
            val speechScore = cardDialog?.mSpeechEvaluatorController?.getScore() ?: 0
            submitStudyInfo(unitId, readCardCount, starCount, speechCardResult, speechScore) {
                // In the submit callback, this activity is finished first, then the study-info
                // screen starts with the callback's value passed as `it`.
                activity.finish()
                SubStudyInfoActivity.start(
                    activity, from, level, it, 1, 1, null,
                    RouterT.getClassByTag("PlayEnterActivity").name,
                    activity.getString(R.string.phs_begin_next_link),
                    Bundle().apply {
                        putInt("playType", 4)
                    }
                )
            }
        }
        map["PhonicsFindCard_show_read_card"] = { _, result ->
            if (cardDialog == null) {
                // First show: the dialog is built only once the model delivers ids. If ids is
                // null, Flutter gets false and cardDialog stays null, so the next show call
                // fetches again.
                activity.model.fetchReadCardIds(level) { ids ->
                    if (ids == null) {
                        result.success(false)
                        return@fetchReadCardIds
                    }
                    // The cast throws ClassCastException unless the resource data is a
                    // PhonicsFindCardBean.
                    val data = phonicsResourceData as PhonicsFindCardBean
                    // The proxy sends the dialog's audio, prompt, BGM, card-posting, animation and
                    // back requests to the activity, the channel and this executor.
                    cardDialog = PhonicsFindCardView(activity, data, result, object : PhonicsFindCardView.ExecutorProxy {
                        override fun playQueue(list: List<String>, errorListener: (() -> Unit)?, endListener: (() -> Unit)?) {
                            // Each path is passed through mapResourceIds before it is queued, so
                            // "_"-prefixed names play as raw resources.
                            val mapList = mapResourceIds(list)
                            activity.avCallHandler.playQueue(mapList, errorListener, endListener)
                        }

                        override fun startLoopPrompt(vararg paths: String, delay: Long) {
                            // The audios are set before start, so the loop uses this call's paths.
                            loopPlayPrompt.setAudios(*paths)
                            loopPlayPrompt.start(delay)
                        }

                        override fun stopLoopPrompt() {
                            loopPlayPrompt.stop()
                        }

                        override fun playBGM() {
                            channel.invokeMethod("PhonicsFindCard_play_bgm", null)
                        }

                        override fun postCardInfo(id: Int) {
                            activity.model.postCardInfo(id)
                        }

                        override fun startAnimation(animator: Animator) {
                            activity.avManager.startAnimation(animator)
                        }

                        override fun startLottieAnimation(lottieView: LottieAnimationView) {
                            activity.avManager.startLottieAnimation(lottieView)
                        }

                        override fun pressBack() {
                            this@PhonicsFindCardExecutor.onBackPressed(true)
                        }
                    }, commonResourceData, ids)
                    cardDialog?.show()
                }
            } else {
                // On later show calls, the same dialog object gets the new Flutter result through
                // resetCall and is shown again.
                cardDialog?.resetCall(result)
                cardDialog?.show()
            }
        }
    }

    // Entries starting with "_" name raw resources and are resolved to their ids; others are kept as paths.
    private fun mapResourceIds(list: List<String>): List<Any> {
        // Entries keep their input order. For example, ["_ding", "a/b.mp3"] becomes [raw id of
        // "ding", "a/b.mp3"], and getIdentifier gives 0 for a name with no raw resource.
        val resources = ArrayList<Any>()
        val addResults = list.map { filePath ->
            if (filePath.startsWith("_")) {
                resources.add(ApplicationProxy.appInstance.resources.getIdentifier(filePath.substring(1), "raw", ApplicationProxy.appInstance.packageName))
            } else {
                resources.add(filePath)
            }
        }
        return resources
    }

    override fun getRegisteredChannelMethod(methodName: MutableList<String>) {
        super.getRegisteredChannelMethod(methodName)
        // These names match the keys added in onRegisterChannelMethod.
        methodName.add("PhonicsFindCard_submit_study_info")
        methodName.add("PhonicsFindCard_show_read_card")
    }
}
