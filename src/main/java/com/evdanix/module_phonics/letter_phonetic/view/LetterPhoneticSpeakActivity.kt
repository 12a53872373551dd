/*
 * The page works only after onResourceDataReady, which sets bean and builds speechController from
 * the record view, the score view and the ball's letter, then plays the letter's sound. When that
 * playback ends, the controller is asked to evaluate, the record view is shown and the loop prompt
 * starts. The controller's callbacks tie the steps together: a recording start stops the prompt, a
 * re-evaluation plays the sound again, and a passed result calls finishGame. mediaPlayHelper
 * belongs to this page and is released in onDestroy.
 */
package com.evdanix.module_phonics.letter_phonetic.view

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.widget.LibRecordView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.controller.PhonicsSpeechEvaluatorController
import com.evdanix.module_phonics.letter_sound.bean.LetterSoundPlayBean
import com.evdanix.module_phonics.letter_sound.model.LetterSoundPlayModel

/**
 * Saying the letter's sound (content 1, template "say"): the sound is played, the child taps the
 * microphone and says it, and the recording is scored (a failed first try is said again). The
 * score goes with the study result.
 */
class LetterPhoneticSpeakActivity : PhonicsBaseActivity<LetterSoundPlayModel>() {

    companion object {
        fun start(context: Context, from: String, level: Int) {
            context.startActivity(Intent(context, LetterPhoneticSpeakActivity::class.java)
                    .putExtra("from", from).putExtra("Level", level))
        }
    }

    /**
     * The page's own player for the letter's sound, kept apart from the loop prompt so the two can
     * be stopped separately.
     */
    private val mediaPlayHelper = QueuedMediaPlayer(null)
    /**
     * Set only in onResourceDataReady, so playLetterSound and finishGame must not run before the
     * resource arrives, or they throw.
     */
    private lateinit var bean: LetterSoundPlayBean
    private lateinit var speechController: PhonicsSpeechEvaluatorController

    override fun getResourceInfo(): PhonicsResourceInfo =
            PhonicsResourceInfo(getFrom(), 1, "say", LetterSoundPlayBean::class.java)

    override fun setModel(): DoAttach<LetterSoundPlayModel> =
            object : DoAttach<LetterSoundPlayModel> {
                override fun getModelClass(): Class<out LetterSoundPlayModel> = LetterSoundPlayModel::class.java

                override fun getRootLayoutId(): Int = R.layout.phs_activity_letter_phonetic_speak
            }

    override fun doCreate() {
        findViewById<View>(R.id.img_back).setOnClickListener { onBackPressed() }
    }

    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        // The cast holds because getResourceInfo asks for LetterSoundPlayBean.
        bean = data as LetterSoundPlayBean
        // the ball's letter: "s,1" says s
        val letter = getFrom().substringBefore(",")
        findViewById<TextView>(R.id.speak_letter).text = letter
        speechController = PhonicsSpeechEvaluatorController.Builder()
                .setViews(this, findViewById(R.id.speak_score_view), findViewById<ConstraintLayout>(R.id.root_constraintLayout))
                .setStatusListener(object : PhonicsSpeechEvaluatorController.PhonicsSpeechEvaluatorStatus {
                    override fun onStartEvaluate(evaluateContent: String) {
                        // Stops the repeating prompt so it is not heard while the child records.
                        getLoopPlayPrompt().stop()
                    }

                    override fun onReEvaluation(evaluateIndex: Int, evaluateContent: String) {
                        // The sound is played again, and the end of that playback starts the
                        // evaluation again through reEvaluate.
                        playLetterSound()
                    }

                    override fun onEvaluationResult(evaluateIndex: Int, score: Int, isAllPassed: Boolean) {
                        // Only a pass ends the game; other results are left to the controller's
                        // own retry.
                        if (isAllPassed) finishGame(score)
                    }
                })
                .setUnit(bean.unitId, getCommonResourceData().markAudio)
                .setAvManager(getAvLifecycleManager())
                .bindLifecycle(this, this)
                .setEvaluateTexts(listOf(letter))
                .setRecordView(findViewById(R.id.speak_record_view), 3)
                .build() as PhonicsSpeechEvaluatorController
        // speechController must be built before this call, because the end step of the playback
        // uses it.
        playLetterSound()
    }

    /** The sound to say, then the microphone; the sound comes again while the child waits. */
    private fun playLetterSound() {
        // The prompt only gets the sound here and is started after the first playback, so it never
        // plays over it.
        getLoopPlayPrompt().setAudios(bean.letterReadUrl)
        // The trailing block plays the letter on mediaPlayHelper; the other lambda reopens the
        // microphone and starts the prompt.
        getAvLifecycleManager().playAudio(mediaPlayHelper, {
            speechController.reEvaluate()
            findViewById<LibRecordView>(R.id.speak_record_view).show()
            getLoopPlayPrompt().start()
        }) { playPath(bean.letterReadUrl) }
    }

    private fun finishGame(score: Int) {
        // Stops the prompt so it does not repeat under the settlement dialog.
        getLoopPlayPrompt().stop()
        // The mouth-open count comes from the record view, and the speech score goes along as the
        // mark.
        submitStudyInfo(bean.unitId, findViewById<LibRecordView>(R.id.speak_record_view).getCurrentOpenMouthCount(),
                countStar(bean.maxStar), mark = score) {
            showScoreSettlementDialog(it, { finish() })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released after super.onDestroy, so it is freed only once the base page's teardown has
        // run.
        mediaPlayHelper.release()
    }
}
