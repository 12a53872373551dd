/*
 * Builds the speech evaluator for the read-record screen from the complete sentence text of each
 * picture, then stores it on the activity. While a sentence is being evaluated, the root layout
 * rejects clicks and any visible hint view is hidden; a result or a stop turns clicks back on. For
 * evaluation index 0 only, auto-flip is stopped at the start and restarted after the result. Each
 * result plays and shows a score mark, saves the recording path, refreshes the record state and
 * hands the score to the controller.
 */
package com.evdanix.module_phonics.picture_park.view.read

import android.view.View
import com.evdanix.module_library.support.media.MusicPlayer
import com.evdanix.module_library.manager.speech_controller.AdapterSpeechEvaluatorController
import com.evdanix.module_library.manager.speech_controller.BaseSpeechEvaluatorController
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.utils.audio2.ScoreResult
import com.evdanix.module_library.widget.LibRecordView
import com.evdanix.module_library.widget.StarKidsConstraintLayout
import com.evdanix.module_library.widget.flipView.FlipView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.score2.getScoreMusic

internal class SpeechControllerFactory(private val controller: ReadRecordController): () -> BaseSpeechEvaluatorController {
    override fun invoke(): BaseSpeechEvaluatorController {
        val activity = controller.activity
        // One evaluation text per picture, kept in the order of activity.pictures.
        val listString = ArrayList<String>()
        activity.pictures.forEach {
            listString.add(it.completeSentences.content)
        }
        return AdapterSpeechEvaluatorController.Builder()
            .setEvaluatorStatus(object : AdapterSpeechEvaluatorController.SpeechEvaluatorStatus {
                override fun onStartEvaluate(evaluateIndex: Int, currentEvaluateString: String) {
                    if (evaluateIndex == 0) {
                        activity.findViewById<FlipView>(R.id.flipView).stopAutoFlip()
                    }
                    activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable =
                        false
                    // Hides the hint only if it exists and is currently visible.
                    if (controller.hintView()?.visibility == View.VISIBLE) {
                        controller.hintView()?.visibility = View.GONE
                    }
                }

                override fun onEvaluationResult(
                    evaluateIndex: Int,
                    score: Int,
                    result: Boolean,
                    sentenceResult: ScoreResult?
                ) {
                    activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable =
                        true
                    // Cancels the controller's pending timer once a result arrives; this is
                    // skipped when no timer is held.
                    controller.timerDisposable?.dispose()
                    if (evaluateIndex == 0) {
                        activity.findViewById<FlipView>(R.id.flipView).startAutoFlip(false, 3000)
                    }
                    // readType 1 uses the primary mark config's audio and any other value uses the
                    // secondary one; the pair's first item is the raw sound to play and its second
                    // is what scoreMarkView shows.
                    val resultMark = getScoreMusic(
                        score,
                        if (activity.readType == 1) activity.primaryMarkConfig.markAudio else activity.secondaryMarkConfig.markAudio
                    )
                    MusicPlayer.getInstance().playRawResource(activity, resultMark.first)
                    activity.scoreMarkView.show(resultMark.second)
                    LogUtil.logInfo(activity.logTag, score.toString())
                    // Falls back to an empty path when there is no sentence result or no audio
                    // file path.
                    activity.currentSentence.recordVoice = sentenceResult?.audioFilePath ?: ""
                    // Runs after recordVoice is assigned, so the refresh reflects the new
                    // recording.
                    activity.updateRecordState()
                    controller.setScore(score)
                    controller.onSentenceEvaluated()
                }
            })
            .setOnEvaluateStop {
                activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable =
                    true
            }
            .bindLifecycle(activity, activity)
            // the record count falls back to 10 when voiceNum is not a number
            .setRecordView(activity.findViewById<LibRecordView>(R.id.phs_speak_microphone), try {
                activity.readConfig.voiceNum.toInt()
            } catch (e: java.lang.NumberFormatException) {
                10
            })
            .setEvaluateTexts(listString)
            .setOnRecordViewReset {
                it.reset()
            }
            .build().also {
                // Saves the built controller on the activity as a side effect, while it is still
                // returned to the caller.
                activity.speechEvaluatorController = (it)
            }
    }
}
