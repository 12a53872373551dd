package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.utils.RxBus
import com.evdanix.module_phonics.event.ReviewParkSpaceToPictureBookEvent

class FinishAndNavigateAction(private val activity: WordPlayCollectActivity) : () -> Unit {
    override fun invoke() {
        // Both helpers are released before navigating, and the activity finishes for every
        // stepCount, including unmatched ones.
        activity.wordPlayerHelper.release()
        activity.audioHelper.release()
        when (activity.stepCount) {
            1 -> WordReadActivity.start(activity, activity.wordData, activity.stepCount)
            // At step 2, play1Collect opens PlayEnterActivity with 3, play2Collect posts the
            // event, and any other template only finishes.
            2 -> if (activity.templateStatic == "play1Collect") PlayEnterActivity.start(
                activity,
                activity.wordData,
                activity.stepCount,
                3
            ) else if (activity.templateStatic == "play2Collect") RxBus.getInstance()
                .post(ReviewParkSpaceToPictureBookEvent())
            3, 4 -> RxBus.getInstance().post(ReviewParkSpaceToPictureBookEvent())
        }
        activity.finish()
    }

}
