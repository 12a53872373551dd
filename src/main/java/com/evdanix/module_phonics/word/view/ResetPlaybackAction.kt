/*
 * Works like the replay path, but passes 0 to promptWordChoiceStatic after making the activity
 * clickable again.
 */
package com.evdanix.module_phonics.word.view

class ResetPlaybackAction(private val activity: WordPlayCollectActivity) : () -> Unit {
    /**
     * 重置状态
     */
    override fun invoke() {
        activity.setClickable(true)
        activity.promptWordChoiceStatic(0)
    }
}
