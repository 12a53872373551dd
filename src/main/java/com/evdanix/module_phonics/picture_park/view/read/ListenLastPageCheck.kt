/*
 * Shows the listen-finish dialog only when the stored position is the last picture index; with 5
 * pictures that index is 4.
 */
package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_phonics.picture_park.view.read.PictureParkReadRecordActivity.ListenModeController

internal class ListenLastPageCheck(private val controller: ListenModeController) : () -> Unit {

    override fun invoke() {
        val position = PictureParkReadRecordActivity.getPosition(controller.activity)
        if (position == PictureParkReadRecordActivity.getPictures(controller.activity).size - 1) {
            controller.showListenFinish()
        }
    }
}
