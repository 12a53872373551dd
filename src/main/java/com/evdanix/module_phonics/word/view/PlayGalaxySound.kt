/*
 * Stateless callback that plays the galaxy open/close raw sound on the player it is given.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_phonics.R

object PlayGalaxySound : Function1<QueuedMediaPlayer, Unit> {
    override fun invoke(it: QueuedMediaPlayer) {
        it.playRawResource(R.raw.phs_galaxy_open_close)
    }

}
