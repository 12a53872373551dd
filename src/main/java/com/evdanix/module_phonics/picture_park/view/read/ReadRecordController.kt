/*
 * Runs record mode over the shared pages. Each flip sets the activity's position, turns clicks
 * off, plays the page's sentence, and then brings up the microphone hint. When a sentence has been
 * evaluated, its result and the last score are stored under that page. The recording is played
 * back, and then the next page follows, or the upload once every page has a recording. setScore
 * has to be called before onSentenceEvaluated, because the score is copied from lastScore at that
 * point.
 */
package com.evdanix.module_phonics.picture_park.view.read

import android.view.View
import com.evdanix.module_library.manager.speech_controller.BaseSpeechEvaluatorController
import com.evdanix.module_library.utils.audio2.ScoreResult
import com.evdanix.module_library.widget.LibRecordView
import com.evdanix.module_library.widget.StarKidsConstraintLayout
import com.evdanix.module_library.widget.flipView.FlipView
import com.evdanix.module_phonics.R
import io.reactivex.disposables.Disposable

/**
 * Record mode: each page landed on is read aloud, then the child taps the microphone and reads its
 * sentence, which is scored and played back; after the last page the recordings are uploaded and the result sent.
 */
class ReadRecordController(val activity: PictureParkReadRecordActivity) {
    var timerDisposable: Disposable? = null
    /**
     * Sized from pictures when the controller is built, so pictures must already be loaded. An
     * entry stays null until its page is evaluated.
     */
    private val sentenceResults = arrayOfNulls<ScoreResult>(activity.pictures.size)
    /**
     * Pages not yet read count as 0 in the average.
     */
    private val scores = IntArray(activity.pictures.size)
    private var lastScore = 0

    fun hintView(): View? = activity.findViewById(R.id.record_hint)

    fun start() {
        // The controller it sets may be absent, so the next line and the page callback reach it
        // through ?.
        SpeechControllerFactory(this)()
        activity.speechEvaluatorController?.setNeedLoopPrompt(false)
        val flipView = activity.findViewById<FlipView>(R.id.flipView)
        flipView.setOnFlipListener(object : FlipView.OnFlipListener {
            override fun onFlippedToPage(v: FlipView?, position: Int, id: Long) {
                // Set first, because updateRecordState and currentSentence read the page from
                // position.
                PictureParkReadRecordActivity.setPosition(activity, position)
                activity.updateRecordState()
                activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable = false
                activity.getAvLifecycleManager().playAudio(activity.player, {
                    // the microphone now records this page's sentence (its countdown is the recording time)
                    activity.speechEvaluatorController?.run {
                        startEvaluate(BaseSpeechEvaluatorController.EvaluateParams(position))
                        stopEvaluating()
                    }
                    hintView()?.visibility = View.VISIBLE
                }) { playPath(activity.currentSentence.sentenceVoice) }
            }
        })
        flipView.flipTo(0)
    }

    /** Keeps the scored recording of the page, lets the child hear it, then goes on. */
    fun onSentenceEvaluated() {
        val flipView = activity.findViewById<FlipView>(R.id.flipView)
        flipView.stopAutoFlip()
        val position = activity.position
        // The result points at the recording file of the page's sentence.
        sentenceResults[position] = ScoreResult().apply {
            sentence = activity.currentSentence.content
            audioFilePath = activity.currentSentence.recordVoice
        }
        // Copies the score from the last setScore; without a fresh call, the previous page's score
        // is stored again.
        scores[position] = lastScore
        activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable = false
        activity.getAvLifecycleManager().playAudio(activity.player, {
            EnableRootLayoutAction(this)()
            // The upload starts only when every page has a non-empty audio path. Otherwise the
            // next page follows, and on the last page with a gap nothing happens.
            if (sentenceResults.all { it != null && it.audioFilePath.isNotEmpty() }) {
                upload()
            } else if (position < activity.pictures.size - 1) {
                flipView.smoothFlipTo(position + 1)
            }
        }) { RecordVoiceApplier(this@ReadRecordController)(this) }
    }

    fun setScore(score: Int) {
        lastScore = score
    }

    private fun upload() {
        val openMouth = activity.findViewById<LibRecordView>(R.id.phs_speak_microphone).currentOpenMouthCount
        // The average is truncated: scores 80, 91 and 70 average 80.33, giving 80 for countStar.
        val star = activity.countStar(activity.unit.maxStar, scores.average().toInt())
        // Once every recording is uploaded, the result is submitted with the voices as JSON, and
        // hasRecord is set before UploadResultHandler runs.
        PictureParkReadRecordActivity.CloudUploader(activity) { voices ->
            activity.submitStudyInfo(activity.unit.unitId, openMouth, star, voicesJson(voices)) {
                activity.hasRecord = true
                UploadResultHandler(this)(it)
            }
        }.start(sentenceResults)
    }
}
