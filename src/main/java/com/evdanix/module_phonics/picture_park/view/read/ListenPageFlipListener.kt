/*
 * Drives listen mode page by page. On each completed flip it stores the new position, clears
 * isFlipping and plays the page's sentence voice through the shared player. When the voice ends,
 * it sets isFlipping back to true. If the page is the last one and the flip view is idle, it also
 * shows the listen-finish dialog. Drags of distance 5 or more notify the flip view that the
 * threshold was reached.
 */
package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_library.widget.flipView.FlipView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.picture_park.view.read.PictureParkReadRecordActivity.ListenModeController

class ListenPageFlipListener(private val controller: ListenModeController) : FlipView.OnFlipListener{
    override fun onFlippedToPage(v: FlipView?, position: Int, id: Long) {
        PictureParkReadRecordActivity.setPosition(controller.activity, position)
        PictureParkReadRecordActivity.getFlipState(controller.activity).isFlipping = false
        // 翻页是播放音频
        PictureParkReadRecordActivity.getPlayer(controller.activity).playAudio(
            PictureParkReadRecordActivity.getTag(controller.activity),
            {
                // 翻完页之后, 旁白播放完毕之后
                // 所有页面都已经翻完
                if (position == PictureParkReadRecordActivity.getPictures(controller.activity).size - 1 && controller.activity.findViewById<FlipView>(R.id.flipView).isIdle()) {
                    controller.showListenFinish()
                }
                // 前后该翻页还是翻页
                PictureParkReadRecordActivity.getFlipState(controller.activity).isFlipping = true
            }) {
            // 开始播放
            playPath(PictureParkReadRecordActivity.getPictures(controller.activity)[PictureParkReadRecordActivity.getPosition(controller.activity)].completeSentences.sentenceVoice)
        }
    }
    override fun onFlipping(flipDistance: Float) {
        super.onFlipping(flipDistance)
        // 翻动距离达到阈值时通知 FlipView
        if (flipDistance >= 5) {
            controller.activity.findViewById<FlipView>(R.id.flipView).onFlipThresholdReached()
        }
    }
}
