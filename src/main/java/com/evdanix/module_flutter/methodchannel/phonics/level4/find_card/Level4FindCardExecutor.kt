/*
 * Bridges a Flutter phonics find-card exercise to a native card view over a method channel.
 * Flutter calls the show-read-card method, which fetches card ids once, builds the card view and
 * reuses it afterwards. The view gets an ExecutorProxy that routes audio, animation, background
 * music, looping prompts and card posting back through the activity and this executor. On the
 * submit call, the scores held by the view's speech evaluator are submitted, and on completion the
 * activity closes and a study-summary screen opens. The card view is the shared state that both
 * handlers and getSpeechEvaluatorController read.
 */
package com.evdanix.module_flutter.methodchannel.phonics.level4.find_card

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

/**
 * Executor registered under EXECUTOR_NAME that adds the find-card channel methods to those of
 * PhonicsResourceExecutor.
 */
internal class Level4FindCardExecutor(activity: BaseFlutterActivity) : PhonicsResourceExecutor(activity, EXECUTOR_NAME) {

    companion object {
        const val EXECUTOR_NAME = "Level4PhonicsFindCardExecutor"
        const val PHONICS_FIND_CARD_SUBMIT_STUDY_INFO = "Level4PhonicsFindCard_submit_study_info"
        const val SHOW_READ_CARD = "Level4PhonicsFindCard_show_read_card"
        const val PLAY_BGM = "Level4PhonicsFindCard_play_bgm"
    }

    /** 读卡view */
    private var cardDialog: PhonicsFindCardView? = null

    /**
     * Returns null until the first successful show-read-card call has created the card view.
     */
    override fun getSpeechEvaluatorController(): BaseSpeechEvaluatorController? = cardDialog?.mSpeechEvaluatorController

    override fun onRegisterChannelMethod(map: HashMap<String, (call: MethodCall, result: MethodChannel.Result) -> Unit>) {
        super.onRegisterChannelMethod(map)
        // The handler ignores both the call arguments and the result object.
        map[PHONICS_FIND_CARD_SUBMIT_STUDY_INFO] = { _, _ ->
            phonicsResourceData.let {
                // If no card view exists yet, this submits 0 open-mouth counts, a star count from
                // a score of 0, an empty evaluation and a score of 0.
                submitStudyInfo(
                        it.unitId,
                        cardDialog?.getOpenMouthCount() ?: 0,
                        countStar(it.maxStar, cardDialog?.mSpeechEvaluatorController?.getScore() ?: 0),
                        cardDialog?.mSpeechEvaluatorController?.getEvaluateResult() ?: "",
                        cardDialog?.mSpeechEvaluatorController?.getScore() ?: 0) {
                    // The activity is finished before the summary screen is started. The star
                    // value given to that screen is the argument passed to the completion
                    // callback, not the resource data.
                    activity.finish()
                    SubStudyInfoActivity.start(
                            activity,
                            from,
                            level,
                            star = it,
                            studyType = 1,
                            maxStar = 1,
                            next = RouterT.getClassByTag("PlayEnterActivity").name,
                            nextText = activity.getString(R.string.phs_begin_next_link),
                            bundle = Bundle().apply {
                                // Passed in the bundle for the next screen, which is looked up by
                                // the "PlayEnterActivity" tag.
                                putInt("playType", 4)
                            }
                    )
                }
            }
        }
        // The first call builds the view after the fetch completes. Later calls skip the fetch and
        // hand the new result to the existing view through resetCall.
        map[SHOW_READ_CARD] = { call, result ->
            if (cardDialog == null) {
                activity.model.fetchReadCardIds(level) {
                    // When no card ids come back, Flutter is answered with false at once and no
                    // view is kept, so the next call fetches again.
                    if (it == null) {
                        result.success(false)
                    } else {
                        // The view receives the channel result, so it answers Flutter itself. The
                        // cast assumes the resource data is a PhonicsFindCardBean.
                        cardDialog = PhonicsFindCardView(
                                activity,
                                (phonicsResourceData as PhonicsFindCardBean),
                                result,
                                object : PhonicsFindCardView.ExecutorProxy {
                                    override fun pressBack() {
                                        onBackPressed(true)
                                    }

                                    override fun playQueue(list: List<String>, errorListener: (() -> Unit)?, endListener: (() -> Unit)?) {
                                        // Names starting with "_" are turned into raw resource ids
                                        // before being queued.
                                        activity.avCallHandler.playQueue(handleRemoteAudios(list), errorListener, endListener)
                                    }

                                    override fun startAnimation(animator: Animator) {
                                        activity.avManager.startAnimation(animator)
                                    }

                                    override fun startLottieAnimation(lottieView: LottieAnimationView) {
                                        activity.avManager.startLottieAnimation(lottieView)
                                    }

                                    override fun playBGM() {
                                        // Sends the call the other way, from native code to
                                        // Flutter, with no arguments.
                                        methodChannel.invokeMethod(PLAY_BGM, null)
                                    }

                                    override fun startLoopPrompt(vararg paths: String, delay: Long) {
                                        // The audios must be set before start, so the loop plays
                                        // the new paths after the delay.
                                        loopPlayPrompt.setAudios(*paths)
                                        loopPlayPrompt.start(delay)
                                    }

                                    override fun stopLoopPrompt() {
                                        loopPlayPrompt.stop()
                                    }

                                    override fun postCardInfo(id: Int) {
                                        activity.model.postCardInfo(id)
                                    }
                                },
                                commonResourceData,
                                it)
                        cardDialog?.show()
                    }
                }
            } else {
                cardDialog?.resetCall(result)
                cardDialog?.show()
            }
        }
    }

    /** 以"_"开头的音频名转成raw资源ID，其余保持原样 */
    private fun handleRemoteAudios(remoteAudios: List<String>): List<Any> {
        // The list holds Ints and Strings mixed, in the same order as the input.
        val ids = mutableListOf<Any>()
        remoteAudios.forEach {
            if (it.startsWith("_")) {
                // For example "_ding" becomes the id of raw resource "ding". Android's
                // getIdentifier returns 0 when no such resource exists, and that 0 is added as
                // well.
                ids.add(ApplicationProxy.appInstance.resources.getIdentifier(it.substring(1), "raw", ApplicationProxy.appInstance.packageName))
            } else {
                ids.add(it)
            }
        }
        return ids
    }

    /**
     * Only the two methods Flutter calls are added. PLAY_BGM is only sent through invokeMethod
     * here.
     */
    override fun getRegisteredChannelMethod(methodName: MutableList<String>) {
        super.getRegisteredChannelMethod(methodName)
        methodName.add(PHONICS_FIND_CARD_SUBMIT_STUDY_INFO)
        methodName.add(SHOW_READ_CARD)
    }
}
