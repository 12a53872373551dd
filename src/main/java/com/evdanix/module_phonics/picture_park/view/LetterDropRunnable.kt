/*
 * Starts the drop animation of the left center letter, passing along the drop-sound action and the
 * cloud-reset action, then asks the activity for the next animation.
 */
package com.evdanix.module_phonics.picture_park.view

import android.view.View
import com.evdanix.module_phonics.R

// 字母下落的任务
internal class LetterDropRunnable(val activity: PictureParkLearnActivity): Runnable {
    override fun run() {
        val leftView = activity.findViewById<View>(R.id.center_letter_left)
        // Both actions share this runnable as owner, which is how they reach the activity.
        generateViewDropAnim(
            activity, leftView, false,
            PlayLetterDropAction(this),
            ShowCloudsAction(this)
        )
        // 播放下一组动画
        playNextAnim(activity)
    }
}
