/*
 * Ends the word play-collect screen. It releases both players, picks the next destination from the
 * activity's level and template, and then finishes the activity.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.utils.RxBus
import com.evdanix.module_phonics.event.ReviewParkSpaceToPictureBookEvent

class FinishAndNavigateAction(private val activity: WordPlayCollectActivity) : () -> Unit {
    override fun invoke() {
        // Both players are released before any navigation or finish call.
        activity.wordPlayer.release()
        activity.audioPlayer.release()
        // Level 1 opens WordReadActivity. At level 2, play1Collect opens PlayEnterActivity with 3,
        // play2Collect posts ReviewParkSpaceToPictureBookEvent, and any other template does
        // nothing. Levels 3 and 4 post that event, and any other level navigates nowhere.
        when (activity.getLevel()) {
            1 -> WordReadActivity.skipTo(activity, activity.getFrom(), activity.getLevel())
            2 -> if (activity.template == "play1Collect") PlayEnterActivity.skipTo(
                activity,
                activity.getFrom(),
                activity.getLevel(),
                3
            ) else if (activity.template == "play2Collect") RxBus.getInstance()
                .post(ReviewParkSpaceToPictureBookEvent())
            3, 4 -> RxBus.getInstance().post(ReviewParkSpaceToPictureBookEvent())
        }
        // This runs for every level, including ones that match no branch.
        activity.finish()
    }

}
