/*
 * A Runnable that plays the recording at path only while the activity is alive, its voice list is
 * non-empty and the current index is 0. When there is more than one voice and the flip view is not
 * flipping, it then peaks the flip view.
 */
package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_library.manager.playAudio
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.widget.flipView.FlipView
import com.evdanix.module_phonics.R

internal class PlayRecordingTask(private val activity: PictureParkReadRecordActivity, private val path: String) : Runnable {

    override fun run() {
        // 1.页面还没销毁
        // 2.列表不为空
        // 3.在第一页上
        if (!activity.isDestroyed && !voiceList(activity).isEmpty() && currentIndex(activity) == 0) {
            // The flag is cleared before playback starts and set back to true by the completion
            // callback passed to playAudio.
            playHelper(activity).playFinished = false
            player(activity).playAudio(audioOwner(activity), {
                playHelper(activity).playFinished = true
            }) {
                playPath(path)
            }
            if (voiceList(activity).size > 1 && !activity.findViewById<FlipView>(R.id.flipView).isFlipping()) {
                LogUtil.logInfo(logTag(activity), "delayToPeak " + currentIndex(activity))
                activity.findViewById<FlipView>(R.id.flipView).peak(false, 0L)
            }
        }
    }
}
