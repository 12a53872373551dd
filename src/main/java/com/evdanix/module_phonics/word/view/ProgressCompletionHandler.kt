/*
 * Shows the score settlement dialog for the given index. Pressing next releases both players,
 * opens PlayEnterActivity with this screen's from and level and type 1, and then finishes this
 * activity.
 */
package com.evdanix.module_phonics.word.view

internal class ProgressCompletionHandler(private val activity: WordLearnActivity) : (Int) -> Unit {
    override fun invoke(index: Int) {
        activity.showPlayScoreSettlementDialog(
            index,
            whenClickNextBtn = {
                activity.wordPlayer.release()
                activity.audioPlayer.release()
                PlayEnterActivity.skipTo(
                    context = activity,
                    from = activity.getFrom(),
                    level = activity.getLevel(),
                    type = 1
                )
                activity.finish()
            }
        )
    }
}
