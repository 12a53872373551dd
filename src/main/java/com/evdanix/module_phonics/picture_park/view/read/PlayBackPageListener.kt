/*
 * Handles page flips in playback mode. Each completed flip stores the new position, turns off
 * clicks on the root layout and plays the page's playBackVoice through the shared player. Clicks
 * come back only in the player's completion callback, so the screen ignores taps while a recording
 * plays. Drags of distance 10 or more notify the flip view of the threshold.
 */
package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_library.widget.StarKidsConstraintLayout
import com.evdanix.module_library.widget.flipView.FlipView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.picture_park.view.read.PictureParkReadRecordActivity.PlayBackModeController

class PlayBackPageListener(private val controller: PlayBackModeController) :FlipView.OnFlipListener{
    override fun onFlippedToPage(v: FlipView?, position: Int, id: Long) {
        PictureParkReadRecordActivity.setPosition(controller.activity, position)
        // If the completion callback never runs, clickEnable stays false.
        controller.activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable = false
        // 翻页是播放音频
        PictureParkReadRecordActivity.getPlayer(controller.activity).playAudio(
            PictureParkReadRecordActivity.getTag(controller.activity),
            {
                // 翻完页之后, 旁白播放完毕之后
                // 前后该翻页还是翻页
                controller.activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable = true
            }) {
            // 开始播放
            playPath(PictureParkReadRecordActivity.getPictures(controller.activity)[PictureParkReadRecordActivity.getPosition(controller.activity)].completeSentences.playBackVoice)
        }
    }

    override fun onFlipping(flipDistance: Float) {
        super.onFlipping(flipDistance)
        // 翻动距离达到阈值时通知 FlipView
        if (flipDistance >= 10) {
            controller.activity.findViewById<FlipView>(R.id.flipView).onFlipThresholdReached()
        }
    }

}
