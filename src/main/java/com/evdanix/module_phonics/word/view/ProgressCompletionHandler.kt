package com.evdanix.module_phonics.word.view

internal class ProgressCompletionHandler(private val activity: WordLearnActivity) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // The given index becomes the score. Both players are released before restarting, and
        // finish() keeps this screen off the back stack.
        activity.showPlayScoreSettlementDialog(
            globalScore = index,
            retryPractice = {
                activity.getWordPlayer().release()
                activity.getAudioPlayer().release()
                PlayEnterActivity.start(
                    context = activity,
                    moduleCode = activity.moduleCode,
                    levelCode = activity.levelCode,
                    currentSelect = 1
                )
                activity.finish()
            }
        )
    }
}
