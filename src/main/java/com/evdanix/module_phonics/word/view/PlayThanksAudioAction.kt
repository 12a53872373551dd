/*
 * Chooses the thanks clip by the activity's level. Level 1 uses the L1 common resource data, and
 * levels 2 to 4 use the L2 data. Any other level plays nothing.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer

class PlayThanksAudioAction(val host: GoHomeAnimationAction) : (QueuedMediaPlayer) -> Unit {
    override fun invoke(helper: QueuedMediaPlayer) {
        when (host.activity.getLevel()) {
            1 -> helper.playPath(host.activity.getMCommonResourceL1Data().thanksAudioUrl)
            2, 3, 4 -> helper.playPath(host.activity.getCommonResourceL2Data().thanksAudioUrl)
        }
    }
}
