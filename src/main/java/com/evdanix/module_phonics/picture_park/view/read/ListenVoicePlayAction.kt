/*
 * Plays the sentence voice of the picture at the activity's stored position on the given player;
 * that position must be a valid index into the picture list.
 */
package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_phonics.picture_park.view.read.PictureParkReadRecordActivity.ListenModeController

internal class ListenVoicePlayAction(private val controller: ListenModeController) :
    (QueuedMediaPlayer) -> Unit {


    override fun invoke(player: QueuedMediaPlayer) {
        // 开始播放
        player.playPath(PictureParkReadRecordActivity.getPictures(controller.activity)[PictureParkReadRecordActivity.getPosition(controller.activity)].completeSentences.sentenceVoice)
    }
}
