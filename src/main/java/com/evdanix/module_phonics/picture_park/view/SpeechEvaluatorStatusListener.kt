/*
 * Reacts to speech evaluation events: a score advances the card or reports failure, and
 * re-evaluation replays guide audio, then shuffles.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_phonics.controller.PhonicsSpeechEvaluatorController

class SpeechEvaluatorStatusListener(private val activity: PictureParkSpellActivity) :
    PhonicsSpeechEvaluatorController.PhonicsSpeechEvaluatorStatus {
    override fun onStartEvaluate(evaluateContent: String) {
        super.onStartEvaluate(evaluateContent)
        // Runs the default handling first, then stops the controller as soon as evaluation reports
        // it has started.
        activity.getSpeechEvaluatorController()?.stopEvaluating()
    }

    override fun onCurrentEvaluationPassed(mEvaluationIndex: Int, score: Int, isPassed: Boolean) {
      if(activity.checkWordCardCollection(score)){
          activity.moveToNextCard()
      } else {
          activity.onEvaluationFailed()
      }
    }

    override fun onReEvaluation(evaluateIndex: Int, evaluateContent: String) {
        activity.playAudio(activity.pictureParkSpellData.guideAudioEnglishUrl){
            activity.sixCardShuffle1()
        }
    }


}
