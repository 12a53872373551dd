/*
 * Runs when a word card's scale animation ends: it detaches its update listeners and itself,
 * stores the card's position in the card order as the current word index (indexOf gives -1 for a
 * card not in the list), then plays the English guide audio and starts evaluation afterwards.
 */
package com.evdanix.module_phonics.have_a_exam_level2.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import com.evdanix.module_phonics.custom_view.WordCardView

class WordCardScaleEndListener(
    private val host: ReadActivity,
    private val animator: ValueAnimator,
    private val cardView: WordCardView,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        // 每次动画结束移除所有 监听者，防止累计
        animator.removeAllUpdateListeners()
        animator.removeListener(this)

        // 按照卡片顺序设置当前下标
        host.setCurrentWordIndex(host.cardActionOrder.indexOf(cardView))

        // 播放引导音后开始评测
        host.playAudio(host.examReadData.guideAudioEnglishUrl) {
            // Both the audio file and the evaluation use host.gameStep rather than the index
            // computed above, and evaluation is skipped while evaluatorController is null.
            host.setCurrentAudioFile(host.wordCardInfoList[host.gameStep].audioFile)
            host.evaluatorController?.startEvaluation(host.gameStep)
        }
    }
}
