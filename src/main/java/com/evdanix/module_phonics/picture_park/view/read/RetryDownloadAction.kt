/*
 * Retries loading by first rebuilding the voice list with prepareVoices, then starting the signed
 * download again.
 */
package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_phonics.picture_park.view.read.PictureParkReadRecordActivity.PlayBackModeController

internal class RetryDownloadAction(private val controller: PlayBackModeController) : () -> Unit{
    override fun invoke() {
        controller.activity.prepareVoices()
        controller.downloadVoices()
    }
}
